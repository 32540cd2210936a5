/*
 * Talks to a timetable server over MIDP Connector streams. registration posts a fixed form body
 * and reads an application id into slot 2 of the system slots. getData posts the id, the city and
 * an optional month-begin flag, then parses the reply into a ConnectionResult. Replies are read as
 * a sequence of readUTF strings, each section led by a decimal count. Time lines are split into up
 * to seven integers, and normilizeDayInfos pads trailing unset entries with -1, the same marker
 * KonFacadeImplFile uses for unknown times.
 */
package ru.xe.kon.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.DayInfo;

public class KonHttpFacadeImpl implements KonHttpFacade {

    private static final String SERVER_URL = "http://www.timetable-host.example/";
    private static final String MONTH_BEGIN="MONTH_BEGIN";
    private static final String CITY="CITY";
    private static final String APPLICATION_ID="APPLICATION_ID";

    /**
     * Reads the reply in a fixed order. First come an advertisement count and that many strings,
     * then a day count with an hours line and a minutes line per day, then an info count and that
     * many info lines, then an emergency count followed by one string when it is positive. A count
     * that is not a number aborts with a RuntimeException, and any IOException becomes the "IO Ex"
     * RuntimeException.
     */
    public ConnectionResult getData(String[] sysData, boolean monthBegin) {
    	int n = 0;
        ConnectionResult connectionResult = new ConnectionResult();
        String[] requestProperties=getRequestProperties(sysData, monthBegin);
        try {
            StreamConnection connection = null;
            connection = (StreamConnection) Connector.
                                      open(SERVER_URL+"waqitcibaru.php");

            StringBuffer data = new StringBuffer();
            boolean first=true;
            // Properties come as key, value pairs; with monthBegin true, application id 42 and no
            // city, the body is APPLICATION_ID=42&CITY=-1&MONTH_BEGIN=true.
            for (int i=0; i<requestProperties.length/2; i++) {
                if (first) {
                    first = !first;
                } else {
                    data.append("&");
                }
                data.append(requestProperties[2*i]).
                append("=").append(requestProperties[2*i+1]);
            }

            OutputStreamWriter out = new OutputStreamWriter(connection.
					openOutputStream());
            out.write(data.toString());
            out.flush();
            out.close();
            DataInputStream response = connection.openDataInputStream();
            String line=response.readUTF();
            n=0;
            if (line!=null) {
	            try {
                	n=Integer.parseInt(line);
	            } catch(NumberFormatException ex) {
	                throw new RuntimeException("line1 = " +line);
	            }
            }
            
            String[] advertisings = new String[n];
            for (int i=0; i<advertisings.length; i++) {
                line=response.readUTF();
                if (line==null) {
                    break;
                }
                advertisings[i]=line;
            }
            connectionResult.setAdvertisings(advertisings);
            line=response.readUTF();
            n=0;
            if (line!=null) {
	            try {
                	n=Integer.parseInt(line);
	            } catch(NumberFormatException ex) {
	                throw new RuntimeException("line2 = "  +line);
	            }
            }            
            DayInfo[] dayInfos = new DayInfo[n];
            for (int i=0; i<dayInfos.length; i++) {
                line=response.readUTF();
                if (line==null) {
                    break;
                }
                DayInfo dayInfo = new DayInfo();
                dayInfo.setHours(getListFromString(line));
                line=response.readUTF();
                if (line!=null) {
                    dayInfo.setMinutes(getListFromString(line));
                }
                dayInfos[i]=dayInfo;
            }
            connectionResult.setDayInfos(dayInfos);
            line=response.readUTF();
            n=0;
            if (line!=null) {
	            try {
                	n=Integer.parseInt(line);
	            } catch(NumberFormatException ex) {
	                throw new RuntimeException("line3 = " +line);
	            }
            }
            // The info count decides the final day list. Parsed days within it get their info
            // attached, extra days get seven-null time arrays that are later padded to -1, and
            // parsed days beyond it are dropped.
            DayInfo[] dayInfos2 = new DayInfo[n];
            for (int i=0; i<dayInfos2.length; i++) {
                line=response.readUTF();
                if (line==null) {
                    break;
                }
                if (i<dayInfos.length) {
                    dayInfos2[i]=dayInfos[i];
                    dayInfos2[i].setInfo(line);
                } else {
                    DayInfo dayInfo = new DayInfo();
                    dayInfo.setHours(new Integer[7]);
                    dayInfo.setMinutes(new Integer[7]);
                    dayInfo.setInfo(line);
                    dayInfos2[i]=dayInfo;
                }
            }
            connectionResult.setDayInfos(dayInfos2);
            // Runs after the second setDayInfos so that the padding applies to the list actually
            // returned.
            normilizeDayInfos(connectionResult.getDayInfos());
            line=response.readUTF();
            n=0;
            if (line!=null) {
	            try {
                	n=Integer.parseInt(line);
	            } catch(NumberFormatException ex) {
	                throw new RuntimeException("line4 = " +line);
	            }
            }
            if (n>0) {
                line=response.readUTF();
                connectionResult.setEmagencyInfo(line);
            }
        } catch (IOException ex) {
            throw new RuntimeException("IO Ex");
       }
       return connectionResult;
    }

    /**
     * Fills slot 2 of the passed array in place and returns that same array. A reply count of 0
     * leaves it unchanged, which initData treats as a failed registration.
     */
    public String[] registration(String[] sysData) {
        String[] result = sysData;
        try {
            StreamConnection connection = null;
            connection = (StreamConnection) Connector.
                                      open(SERVER_URL+"yananiqabulitu.php");

            String data = "YANGA_QULLANICI=BISMILLAAHIRRAXMAANIRRAXIIM";
            OutputStreamWriter out = new OutputStreamWriter(connection.
					openOutputStream());
            out.write(data);
            out.flush();
            DataInputStream response = connection.openDataInputStream();
            String line=response.readUTF();
	        int n = 0;
            if (line!=null) {
		        try {
	            	n=Integer.parseInt(line);
		        } catch(NumberFormatException ex) {
		            throw new RuntimeException("line5 = " +line);
		        }            	
            }
            if (n>0) {
                line=response.readUTF();
				if (line != null) {
					// slot 2 holds the application id
					result[2] = line.trim();
				}
            }
        } catch (IOException ex) {
            throw new RuntimeException("IO ex");
        }

        return result;
    }

    /**
     * Returns flattened key, value pairs: four entries, or six with monthBegin. Slot 2 supplies
     * the id and slot 1 the city, which is sent as -1 when empty.
     */
    private String[] getRequestProperties(String[] sysData, boolean monthBegin) {
        String[] result = new String[2*(monthBegin?3:2)];

        result[0]=APPLICATION_ID;
        result[1]=sysData[2];
        String city=sysData[1];
        if (Util.isEmpty(city)) {
            city="-1";
        }
        result[2]=CITY;
        result[3]=city;
        if (monthBegin) {
            result[4]=MONTH_BEGIN;
            result[5]=String.valueOf(monthBegin);
        }
        return result;
    }

    /**
     * Splits on single spaces into at most seven Integers and leaves unfilled positions null.
     * Example: "5 12 13" finds spaces at 1 and 4 and gives 5, 12, 13 followed by four nulls. An
     * empty line gives all nulls, while two adjacent spaces yield an empty token and more than
     * seven tokens overflow the array, both ending in an exception.
     */
    private Integer[] getListFromString(String line) {
        Integer[] result = new Integer[7];
        int i=0;
        line = line.trim();
        int prevSpace=-1;
        int nextSpace=line.length()>0 ? 0 : -1;
        while (nextSpace>=0) {
                nextSpace=line.indexOf(" ", prevSpace+1);
                String s;
                if (nextSpace < 0) {
                    s = line.substring(prevSpace + 1).trim();
                } else {
                    s = line.substring(prevSpace + 1, nextSpace).trim();
                }
	            int n = 0;
				try {
	                n=Integer.parseInt(s);
	            } catch(NumberFormatException ex) {
	                throw new RuntimeException("line = " +line + "; s = " + s +
	                		"; i = " + String.valueOf(i));
	            }
                result[i]=new Integer(n);
                i++;
            prevSpace=nextSpace;
        }
        return result;
    }

    /**
     * Replaces null entries from the end backwards up to the first non-null one, so [5, 12, null,
     * null, ...] becomes [5, 12, -1, -1, ...], while a null in the middle stays null.
     */
    private void normilizeDayInfos(DayInfo[] dayInfos) {
        for (int j=0; j<dayInfos.length; j++) {
            Integer[] time = dayInfos[j].getHours();
            for (int i = time.length - 1; i >= 0 && time[i] == null; i--) {
                time[i] = new Integer( -1);
            }
            dayInfos[j].setHours(time);
            time = dayInfos[j].getMinutes();
            for (int i = time.length - 1; i >= 0 && time[i] == null; i--) {
                time[i] = new Integer( -1);
            }
            dayInfos[j].setMinutes(time);
        }
    }

	public void getDataAndSave(String[] sysData, boolean monthBegin) {
	}

}
