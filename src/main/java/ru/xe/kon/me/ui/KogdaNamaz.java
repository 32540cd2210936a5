/*
 * Drives a MIDP application that shows today's seven-row timetable, a rotating advertising text, a
 * daily info text and an optional urgent notice, plus a city setting and a month table, all read
 * through the KonFacade. On start the wait screen runs a background task that calls initData. On
 * success the main form is built: its lazy getter creates every item before loadForm fills them.
 * On failure an error alert is shown over the menu list. Both commandAction methods route commands
 * by comparing the source screen or item with the lazily built fields, so each screen and command
 * must come from its getter before it can match. The city setting maps choice indices to server
 * ids through two parallel arrays and can trigger a server download and a form reload.
 */
package ru.xe.kon.me.ui;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SimpleTableModel;
import org.netbeans.microedition.lcdui.TableItem;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;

/**
 * Acts as its own CommandListener for the form, list, settings, month and wait screens, and as
 * ItemCommandListener for the month-table button.
 */
public class KogdaNamaz extends MIDlet implements CommandListener, ItemCommandListener {
    


    /**
     * Set by pauseApp and cleared at the end of startApp, so a later startApp resumes instead of
     * building the screens again.
     */
    private boolean midletPaused = false;
    private Command menuCommand;
    private Command okCommand;
    private Command helpCommand;
    private Command itemCommand;
    private Command settingsOkCommand;
    private Command cancelCommand;
    private Command exitCommand;
    private Command fullTimeTableExitCommand;
    private Command fullTimeTableCommand;
    private Form form;
    private StringItem advertisingItem;
    private TableItem timeTableItem;
    private StringItem dayInfoItem;
    private StringItem emagencyInfoItem;
    private StringItem fullTimeTableButton;
    private List list;
    private Form settingsForm;
    private ChoiceGroup choiceGroup;
    private StringItem warningItem;
    private Form fullTimeTableForm;
    private TableItem fullTimeTableItem;
    private WaitScreen waitScreen;
    private Ticker ticker;

    /**
     * The KogdaNamaz constructor.
     */
    public KogdaNamaz() {
    }

    /**
     * Switches a current displayable in a display. 
     * @param alert the instance of an Alert to be shown or null
     * @param nextDisplayable the Displayable instance to be shown
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // With an alert, the display shows it first and moves to nextDisplayable once the
            // alert is dismissed.
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * This method should return an instance of a Display.
      * The Display instance is used by all the forms and alerts. 
      */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Dispatches by identity: displayable is compared with the cached screen fields and command
     * with the cached command fields, so only objects handed out by the getters are recognised.
     */
    public void commandAction(Command command, Displayable displayable) {
      if (displayable == form) {
        if (command == menuCommand) {
          switchDisplayable(null, getList());
        } else if (command == helpCommand) {
          nextAdv();
        }
      } else if (displayable == settingsForm) {
        if (command == cancelCommand) {
          switchDisplayable(null, getList());
        } else if (command == settingsOkCommand) {
          // The list is shown before saving, so an error alert raised inside saveSettings replaces
          // it and returns to the same list.
          switchDisplayable(null, getList());
          saveSettings();
        }
      } else if (displayable == fullTimeTableForm) {
        if (command == fullTimeTableExitCommand) {
          switchDisplayable(null, getForm());
        }
      } else if (displayable == list) {
        if (command == List.SELECT_COMMAND) {
          listAction();
        } else if (command == exitCommand) {
          exitMIDlet();
        }
      } else if (displayable == waitScreen) {
        if (command == WaitScreen.FAILURE_COMMAND) {
            // A failed loading task shows its failure message in an error alert, then falls back
            // to the menu list.
            switchDisplayable(new Alert("\u041E\u0448\u0438\u0431\u043A\u0430", getTask().getFailureMessage(), null, AlertType.ERROR), getList());
        } else if (command == WaitScreen.SUCCESS_COMMAND) {
            // Calling getForm here builds the form on the first success, which runs loadForm and
            // fills the items.
            switchDisplayable(null, getForm());
        }
      }
    }
    
    
  public Command getMenuCommand() {
    if (menuCommand == null) {
      // Typed as an EXIT command but handled in commandAction as the way from the main form to the
      // menu list.
      menuCommand = new Command("\u041C\u0435\u043D\u044E", Command.EXIT, 0);
    }
    return menuCommand;
  }
  
  /**
   * Returns an initiliazed instance of form.
   * @return the initialized component instance
   */
  public Form getForm() {
    if (form == null) {
      // All five items are created through their getters here, before loadForm runs, so the
      // private init methods can use the item and model fields without null checks.
      form = new Form("\u041A\u043E\u0433\u0434\u0430 \u043D\u0430\u043C\u0430\u0437?", new Item[] { getAdvertisingItem(), getTimeTableItem(), getDayInfoItem(), getEmagencyInfoItem(), getFullTimeTableButton() });
      form.setTicker(getTicker());
      form.addCommand(getMenuCommand());
      form.addCommand(getHelpCommand());
      form.setCommandListener(this);
      // Runs only when the form is first created; later refreshes come from saveSettings or
      // nextAdv.
      loadForm();
    }
    return form;
  }
  
  public Command getOkCommand() {
    if (okCommand == null) {
      okCommand = new Command("OK", Command.OK, 0);
    }
    return okCommand;
  }
  
  public StringItem getAdvertisingItem() {
    if (advertisingItem == null) {
      advertisingItem = new StringItem("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F:", "\u041F\u043E \u0432\u043E\u043F\u0440\u043E\u0441\u0430\u043C \u0440\u0435\u043A\u043B\u0430\u043C\u044B \u043E\u0431\u0440\u0430\u0449\u0430\u0439\u0442\u0435\u0441\u044C \u043F\u043E \u043D\u043E\u043C\u0435\u0440\u0443:+70000000000");
      advertisingItem.setLayout(Item.LAYOUT_DEFAULT);
    }
    return advertisingItem;
  }
  
  public Ticker getTicker() {
    if (ticker == null) {
      ticker = new Ticker("");
    }
    return ticker;
  }
  
  public TableItem getTimeTableItem() {
    if (timeTableItem == null) {
      timeTableItem = new TableItem(getDisplay(), "\u0420\u0430\u0441\u043F\u0438\u0441\u0430\u043D\u0438\u0435:");
      timeTableItem.setModel(getTimeTableModel());
    }
    return timeTableItem;
  }
  
  public SimpleTableModel getTimeTableModel() {
    if (timeTableModel == null) {
      // Seven rows of name and time with no column names; the times here show until initInfo
      // overwrites column 1 of rows 0 to 6.
      timeTableModel = new SimpleTableModel(new String [][] {{ "\u0424\u0430\u0434\u0436\u0440", "06:15"}, { "\u0412\u043E\u0441\u0445\u043E\u0434", "07:40"}, { "\u0417\u0435\u043D\u0438\u0442", "12:28"}, { "\u0417\u0443\u0445\u0440", "13:02"}, { "\u0410\u0441\u0440", "15:50"}, { "\u041C\u0430\u0433\u0440\u0438\u0431", "17:14"}, { "\u0418\u0448\u0430", "18:44"}},null);
    }
    return timeTableModel;
  }
  
  public StringItem getDayInfoItem() {
    if (dayInfoItem == null) {
      dayInfoItem = new StringItem("\u041F\u043E\u043B\u0435\u0437\u043D\u0430\u044F \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F:", "\u041B\u0443\u0447\u0448\u0435\u0435 \u0434\u0435\u043B\u043E \u0442\u043E, \u043A\u043E\u0442\u043E\u0440\u043E\u0435 \u0434\u0435\u043B\u0430\u0435\u0442\u0441\u044F \u043F\u043E\u0441\u0442\u043E\u044F\u043D\u043D\u043E!", Item.PLAIN);
    }
    return dayInfoItem;
  }
  
  public StringItem getEmagencyInfoItem() {
    if (emagencyInfoItem == null) {
      emagencyInfoItem = new StringItem("\u0421\u0440\u043E\u0447\u043D\u0430\u044F \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F:", "\u0412\u0435\u0440\u0441\u0438\u044F \u043F\u0440\u0438\u043B\u043E\u0436\u0435\u043D\u0438\u044F:me0.0.1");
    }
    return emagencyInfoItem;
  }
  
  public Command getItemCommand() {
    if (itemCommand == null) {
      itemCommand = new Command("\u042D\u043B\u0435\u043C\u0435\u043D\u0442", Command.ITEM, 0);
    }
    return itemCommand;
  }
  
  public Command getHelpCommand() {
    if (helpCommand == null) {
      helpCommand = new Command("\u0418\u043D\u0444\u043E\u0440\u043C", Command.HELP, 0);
    }
    return helpCommand;
  }
  
  public List getList() {
    if (list == null) {
      list = new List("\u041A\u043E\u0433\u0434\u0430 \u043D\u0430\u043C\u0430\u0437?", List.IMPLICIT);
      list.append("\u0420\u0430\u0441\u043F\u0438\u0441\u0430\u043D\u0438\u0435", null);
      list.append("\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", null);
      list.addCommand(getExitCommand());
      list.setCommandListener(this);
      list.setSelectedFlags(new boolean[] { false, false });
    }
    return list;
  }
  
  public void listAction() {
    // Reads the label of the selected entry and compares it with the entry texts appended in
    // getList, so renaming an entry there needs the same change here.
    String __selectedString = getList().getString(getList().getSelectedIndex());
    
    if (__selectedString != null) {
      if (__selectedString.equals("\u0420\u0430\u0441\u043F\u0438\u0441\u0430\u043D\u0438\u0435")) {
        // Until the form exists the wait screen is shown instead, so the loading task comes before
        // the form is built; after that the existing form is reused.
        switchDisplayable(null, form == null ? getWaitScreen() : getForm());
      } else if (__selectedString.equals("\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438")) {
        switchDisplayable(null, getSettingsForm());
      }
    }
  }
  
  public Command getSettingsOkCommand() {
    if (settingsOkCommand == null) {
      settingsOkCommand = new Command("OK", Command.OK, 0);
    }
    return settingsOkCommand;
  }
  
  public Command getCancelCommand() {
    if (cancelCommand == null) {
      cancelCommand = new Command("\u041E\u0442\u043C\u0435\u043D\u0430", Command.CANCEL, 0);
    }
    return cancelCommand;
  }
  
  public Form getSettingsForm() {
    if (settingsForm == null) {
      // The choice group is created here before initSettings runs, which selects the stored city
      // in it.
      settingsForm = new Form("\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", new Item[] { getChoiceGroup(), getWarningItem() });
      settingsForm.addCommand(getSettingsOkCommand());
      settingsForm.addCommand(getCancelCommand());
      settingsForm.setCommandListener(this);
      initSettings();
    }
    return settingsForm;
  }
  
  public ChoiceGroup getChoiceGroup() {
    if (choiceGroup == null) {
      choiceGroup = new ChoiceGroup("\u0413\u043E\u0440\u043E\u0434", ChoiceGroup.EXCLUSIVE);
      choiceGroup.append("\u0410\u0441\u0442\u0440\u0430\u0445\u0430\u043D\u044C", null);
      choiceGroup.append("\u0412\u043E\u043B\u0433\u043E\u0433\u0440\u0430\u0434", null);
      choiceGroup.append("\u0415\u043A\u0430\u0442\u0435\u0440\u0438\u043D\u0431\u0443\u0440\u0433", null);
      choiceGroup.append("\u0418\u0436\u0435\u0432\u0441\u043A", null);
      choiceGroup.append("\u041A\u0430\u0437\u0430\u043D\u044C", null);
      choiceGroup.append("\u041A\u0438\u0435\u0432", null);
      choiceGroup.append("\u041C\u043E\u0441\u043A\u0432\u0430", null);
      choiceGroup.append("\u041D\u0430\u0431\u0435\u0440\u0435\u0436\u043D\u044B\u0435 \u0427\u0435\u043B\u043D\u044B", null);
      choiceGroup.append("\u041D\u0438\u0436\u043D\u0438\u0439 \u041D\u043E\u0432\u0433\u043E\u0440\u043E\u0434", null);
      choiceGroup.append("\u041E\u0440\u0435\u043D\u0431\u0443\u0440\u0433", null);
      choiceGroup.append("\u041F\u0435\u0440\u043C\u044C", null);
      choiceGroup.append("\u0421\u0430\u043C\u0430\u0440\u0430", null);
      choiceGroup.append("\u0421\u0430\u043D\u043A\u0442-\u041F\u0435\u0442\u0435\u0440\u0431\u0443\u0440\u0433", null);
      choiceGroup.append("\u0421\u0442\u0430\u0432\u0440\u043E\u043F\u043E\u043B\u044C", null);
      choiceGroup.append("\u0422\u044E\u043C\u0435\u043D\u044C", null);
      choiceGroup.append("\u0423\u043B\u044C\u044F\u043D\u043E\u0432\u0441\u043A", null);
      choiceGroup.append("\u0423\u0444\u0430", null);
      choiceGroup.append("\u0427\u0435\u043B\u044F\u0431\u0438\u043D\u0441\u043A", null);
      choiceGroup.append("\u041C\u0438\u043D\u0441\u043A", null);
      choiceGroup.append("\u0420\u043E\u0441\u0442\u043E\u0432-\u043D\u0430-\u0414\u043E\u043D\u0443", null);
      choiceGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
      // For an exclusive group MIDP selects the first entry when every flag is false; initSettings
      // then selects the stored city.
      choiceGroup.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false });
    }
    return choiceGroup;
  }
  
  public StringItem getWarningItem() {
    if (warningItem == null) {
      warningItem = new StringItem("\u0412\u043D\u0438\u043C\u0430\u043D\u0438\u0435!", "\u041A\u043E\u0433\u0434\u0430 \u0412\u044B \u0438\u0437\u043C\u0435\u043D\u0438\u0442\u0435 \u0433\u043E\u0440\u043E\u0434, " +
                "\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u0431\u0443\u0434\u0443\u0442 \u0441\u043A\u0430\u0447\u0435\u043D\u044B \u043D\u0435\u043E\u0431\u0445\u043E\u0434\u0438\u043C\u044B\u0435 \u0434\u0430\u043D\u043D\u044B\u0435. ");
    }
    return warningItem;
  }
  
  public Command getExitCommand() {
    if (exitCommand == null) {
      exitCommand = new Command("\u0412\u044B\u0445\u043E\u0434", Command.EXIT, 0);
    }
    return exitCommand;
  }
  
  public void commandAction(Command command, Item item) {
    // Only the month-table button's command is handled; the month form is shown first and then
    // filled from the facade.
    if (item == fullTimeTableButton) {
      if (command == fullTimeTableCommand) {
        switchDisplayable(null, getFullTimeTableForm());
        initFullTimeTable();
      }
    }
  }
  
  public Command getFullTimeTableExitCommand() {
    if (fullTimeTableExitCommand == null) {
      fullTimeTableExitCommand = new Command("\u0412\u044B\u0445\u043E\u0434", Command.EXIT, 0);
    }
    return fullTimeTableExitCommand;
  }
  
  public Command getFullTimeTableCommand() {
    if (fullTimeTableCommand == null) {
      fullTimeTableCommand = new Command("OK", Command.OK, 0);
    }
    return fullTimeTableCommand;
  }
  
  public Form getFullTimeTableForm() {
    if (fullTimeTableForm == null) {
      fullTimeTableForm = new Form("\u0420\u0430\u0441\u043F\u0438\u0441\u0430\u043D\u0438\u0435 \u043D\u0430 \u043C\u0435\u0441\u044F\u0446", new Item[] { getFullTimeTableItem() });
      fullTimeTableForm.addCommand(getFullTimeTableExitCommand());
      fullTimeTableForm.setCommandListener(this);
    }
    return fullTimeTableForm;
  }
  
  public StringItem getFullTimeTableButton() {
    if (fullTimeTableButton == null) {
      fullTimeTableButton = new StringItem("", "\u0420\u0430\u0441\u043F\u0438\u0441\u0430\u043D\u0438\u0435 \u043D\u0430 \u043C\u0435\u0441\u044F\u0446", Item.BUTTON);
      fullTimeTableButton.addCommand(getFullTimeTableCommand());
      fullTimeTableButton.setItemCommandListener(this);
      fullTimeTableButton.setDefaultCommand(getFullTimeTableCommand());
    }
    return fullTimeTableButton;
  }
  
  public TableItem getFullTimeTableItem() {
    if (fullTimeTableItem == null) {
      fullTimeTableItem = new TableItem(getDisplay(), "");
      fullTimeTableItem.setModel(getFullTimeTableModel());
    }
    return fullTimeTableItem;
  }
  
  public SimpleTableModel getFullTimeTableModel() {
    if (fullTimeTableModel == null) {
      // Starts with no rows and no column names; initFullTimeTable replaces both each time the
      // month form is opened.
      fullTimeTableModel = new SimpleTableModel(new String [][] {},new String [] {});
    }
    return fullTimeTableModel;
  }
  
  public WaitScreen getWaitScreen() {
    if (waitScreen == null) {
      waitScreen = new WaitScreen(getDisplay());
      waitScreen.setTitle("\u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0434\u0430\u043D\u043D\u044B\u0445");
      waitScreen.setCommandListener(this);
      waitScreen.setText("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0434\u0430\u043D\u043D\u044B\u0445...");
      // The wait screen runs this task while shown and reports the outcome to commandAction as
      // SUCCESS_COMMAND or FAILURE_COMMAND.
      waitScreen.setTask(getTask());
    }
    return waitScreen;
  }
  
  private SimpleTableModel timeTableModel;
  private SimpleTableModel fullTimeTableModel;
  private SimpleCancellableTask task;
  
  public SimpleCancellableTask getTask() {
    if (task == null) {
      task = new SimpleCancellableTask();
      task.setExecutable(new Executable() {
        public void execute() throws Exception {
          // Runs initData away from the UI thread; an exception thrown there makes the task fail,
          // and its message is what the error alert shows.
          initData();
        }
      });
    }
    return task;
  }
  
  
  /**
   * Index into advertisings of the text shown; initAdvertising replaces the start value of 1 and
   * nextAdv advances it.
   */
  private int currentIndex = 1;
  private String[] advertisings ;
  private DayInfo dayInfo ;
  /**
   * Holds the day of month last computed by getDay.
   */
  private int day = 0;
  private String emagencyInfo ;

  /**
   * Single facade instance shared by data loading, settings and the month table.
   */
  private KonFacade facade = new KonFacadeImplFile(null);
  
  /**
   * @return the advertisings
   */
  public String[] getAdvertisings() {
    return advertisings;
  }

  /**
   * @param advertisings the advertisings to set
   */
  public void setAdvertisings(String[] advertisings) {
    this.advertisings = advertisings;
  }

  /**
   * @return the currentIndex
   */
  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * @param currentIndex the currentIndex to set
   */
  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  /**
   * @return the dayInfo
   */
  public DayInfo getDayInfo() {
    return dayInfo;
  }

  /**
   * @param dayInfo the dayInfo to set
   */
  public void setDayInfo(DayInfo dayInfo) {
    this.dayInfo = dayInfo;
  }

  /**
   * @return the emagencyInfo
   */
  public String getEmagencyInfo() {
    return emagencyInfo;
  }

  /**
   * @param emagencyInfo the emagencyInfo to set
   */
  public void setEmagencyInfo(String emagencyInfo) {
    this.emagencyInfo = emagencyInfo;
  }
  
  private void initialize() {
   }

  public void startMIDlet() {
    // A first start goes through the wait screen, whose task loads the data before the form is
    // built.
    switchDisplayable(null, getWaitScreen());
  }

  public void resumeMIDlet() {
  }

  /**
   * Called when MIDlet is started.
   * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
   */
  public void startApp() {
    // A start after pauseApp only resumes and keeps the current screen; a first start builds the
    // UI.
    if (midletPaused) {
      resumeMIDlet();
    } else {
      initialize();
      startMIDlet();
    }
    midletPaused = false;
  }
  
  /**
   * Returns today's day of month, 1 to 31, from the device clock in the default time zone, and
   * stores it in day as well.
   */
  public int getDay() {
    Date currentDate = new Date();
    
    Calendar calendar = Calendar.getInstance();
    
    calendar.setTime(currentDate);
    day = calendar.get(Calendar.DAY_OF_MONTH);
    
    return day;
  }
  
  private void initData() {
    // facade.initData runs first so the getters below read freshly loaded data; the day info is
    // looked up by today's day of month, for example 14 on the fourteenth.
    facade.initData();
    setAdvertisings(facade.getAdvertisings());
    setDayInfo(facade.getDayInfo(new Integer(getDay())));
    emagencyInfo = facade.getEmagencyInfo();
  }
  
  private void initAdvertising() {
    
    // Picks the start index by the parity of the current time: odd milliseconds use the day of
    // month, even ones the milliseconds themselves, both modulo the number of texts. With three
    // texts on the 14th, an odd time gives 14 % 3 = 2 and an even time of 1000 gives 1000 % 3 = 1.
    long parity = (System.currentTimeMillis() % 2);
    if (parity != 0) {
      currentIndex = getDay() % getAdvertisingsSize();
    } else {
      long randomIndex = (System.currentTimeMillis() % getAdvertisingsSize());
      currentIndex = (int)randomIndex;
    }
    
    showAdvertising();
    
    initButtons();
  }

  /**
   * Called when MIDlet is paused.
   */
  public void pauseApp() {
    midletPaused = true;
  }

  /**
   * Called to signal the MIDlet to terminate.
   * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
   */
  public void destroyApp(boolean unconditional) {
  }


  /**
    * Exits MIDlet.
    */
   public void exitMIDlet() {
     // A null current screen asks the device to move the application to the background before it
     // is destroyed.
     switchDisplayable(null, null);
     destroyApp(true);
     notifyDestroyed();
   }

  private void showAdvertising() {
    // Skips the update while the advertising item has not been created yet.
    if (advertisingItem != null) {
      advertisingItem.setText(advertisings[currentIndex]);
    }
  }
  
  private void initButtons() {
  }
  
  private int getAdvertisingsSize() {
    return advertisings.length;
  }
  
  private void initEmagencyInfo() {
    // With no notice both text and label are cleared, so the item shows nothing; otherwise only
    // the text is replaced and the label stays.
    if (Util.isEmpty(emagencyInfo)) {
      emagencyInfoItem.setText("");
      emagencyInfoItem.setLabel("");
    } else {
      emagencyInfoItem.setText(emagencyInfo);
    }
  }
  
  private void initInfo() {
    // Relies on getForm having created the items and model and on initData having set dayInfo.
    dayInfoItem.setText(dayInfo.getInfo());
    // The label becomes a fixed prefix, the current date from KonUtils and a colon.
    timeTableItem.setLabel(new StringBuffer().append("Расписание на ").append(KonUtils.getCurrentDate()).append(":").toString());
    
    Integer[] hours = dayInfo.getHours();
    Integer[] minutes = dayInfo.getMinutes();

    // Writes each of the seven rows' time into column 1, pairing hours[i] with minutes[i], so both
    // arrays need at least seven entries.
    for (int i = 0; i < 7; i++) {
      timeTableModel.setValue(1, i, KonUtils.getTimeFormat(hours[i], minutes[i]));
    }

  }
  
    private void nextAdv() {
    
    // Wraps to the first text after the last: with three texts, index 2 becomes (2 + 1) % 3 = 0.
    currentIndex = (currentIndex + 1)  % getAdvertisingsSize();
    showAdvertising();
  }
  
  /**
   * Reloads the data, then refreshes advertising, timetable and notice; the item updates read the
   * fields that initData sets, so it must come first.
   */
  private void loadForm() {
    initData();
    initAdvertising();
    initInfo();
    initEmagencyInfo();
  }
  
  // Server city ids, in the order of the entries of the city choice group
  private int[] cityIds = new int[20];
  /**
   * Choice index for each position of cityIds; filled with 0 to 19, so position i refers to choice
   * entry i.
   */
  private int[] cityItemIds = new int[20];
  
  /**
   * Fills both city tables and selects the choice entry of the stored city id in sysData[1]. With
   * id 2 the search finds cityIds[6] and selects entry 6; an id found nowhere leaves itemId at 0
   * and selects the first entry.
   */
  private void initSettings() {
    cityIds[0] = 16;
    cityIds[1] = 14;
    cityIds[2] = 12;
    cityIds[3] = 11;
    cityIds[4] = 1;
    cityIds[5] = 17;
    cityIds[6] = 2;
    cityIds[7] = 3;
    cityIds[8] = 5;
    cityIds[9] = 10;
    cityIds[10] = 13;
    cityIds[11] = 9;
    cityIds[12] = 4;
    cityIds[13] = 15;
    cityIds[14] = 8;
    cityIds[15] = 6;
    cityIds[16] = 7;
    cityIds[17] = 18;
    cityIds[18] = 19;
    cityIds[19] = 20;
    
    for (int i = 0; i < 20; i++) {
      cityItemIds[i] = i;
    }
    
    String[] sysData = facade.getSysData();
    String city = sysData[1];
    // An empty stored value falls back to id 1, which matches cityIds[4] and selects entry 4.
    int cityId = 1;
    if (!Util.isEmpty(city))
      cityId = Integer.parseInt(city);
    int itemId = 0;
    for (int i = 0; i < cityIds.length; i++) {
      if (cityIds[i] == cityId){
        itemId = cityItemIds[i];
        break;
      }
    }
    // In the exclusive group, selecting this entry also clears the previously selected one.
    choiceGroup.setSelectedIndex(itemId, true);
  }
  
  private void saveSettings() {
    int cityId = 0;
    
    // Takes the first selected entry in choice order and maps it back to a server id; for example
    // entry 6 gives id 2, and with nothing selected cityId stays 0.
    for (int i = 0; i < cityIds.length; i++) {
      if (choiceGroup.isSelected(cityItemIds[i])) {
        cityId = cityIds[i];
        break;
      }
    }
    
    String[] sysData = facade.getSysData();
    
    // Nothing is saved or downloaded when the chosen id matches the stored one as text.
    if (!String.valueOf(cityId).equals(sysData[1])) {
      String oldCity = sysData[1];
      sysData[1] = String.valueOf(cityId);
      // The new id is saved before any download is started.
      facade.saveSysData(sysData);

      // A download follows only when sysData[5], trimmed, equals "true"; otherwise just the new id
      // is kept.
      boolean dataLoaded = !Util.isEmpty(sysData[5]);
      
      if (dataLoaded)
        dataLoaded = "true".equals(sysData[5].trim());
      
      if (dataLoaded) {
        try {
          facade.gettingDataFromServer(false);
        } catch (RuntimeException ex) {
          // On a failed download the old id is written back, the choice group is reset to it and
          // an error alert is shown over the menu list.
          sysData[1] = oldCity;
          facade.saveSysData(sysData);
          initSettings();
          switchDisplayable(new Alert("\u041E\u0448\u0438\u0431\u043A\u0430", ex.getMessage(), null, AlertType.ERROR), getList());
          return;
        }
        // Reloads the main form only if it was already built; otherwise loadForm runs when getForm
        // first builds it.
        if (form != null) { 
          loadForm();
        }
      }
    }
  }
  
  private void initFullTimeTable() {
    // Sets the column names before the rows, both taken from the facade, replacing whatever the
    // model held.
    fullTimeTableModel.setColumnNames(facade.getDaysNames());
    fullTimeTableModel.setValues(facade.getFullTimeTable());
  }

}
