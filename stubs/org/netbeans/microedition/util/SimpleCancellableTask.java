/*
 * Stand-in for the NetBeans MIDP components library: runs its Executable and
 * records whether it failed and why.
 */
package org.netbeans.microedition.util;

public class SimpleCancellableTask implements Runnable {

    private Executable executable;
    private boolean failed;
    private String failureMessage;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void run() {
        failed = false;
        try {
            executable.execute();
        } catch (Exception ex) {
            failed = true;
            failureMessage = ex.getMessage();
        }
    }

    public boolean hasFailed() {
        return failed;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

}
