import java.util.Random;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, AppLifecycle {

    private int scrollY;
    private int buttonWidth;
    private int animTick;
    private String deviceModel;

    private int currentLevel = 0;
    private GameScreen level;
    private MIDlet midlet;
    private static int MAX_LEVEL = 10;
    private String playerName;
    private String feedbackName;
    private boolean feedbackMode;
    private boolean feedbackShown;
    
     // forms for the name and the feedback
    private Form nameForm,feedbackForm;
    // input fields
    private TextField nameField, countryField, feedbackField;
    
    private int cameraY;
    private Sprite sprite;
    private HttpRequest request;
    
    private  static Sprite board;
	private static long sessionId;

    public final void run() {
       while (true) {
            try {
        System.currentTimeMillis();
        if (AppMan.gameState == 4 && currentLevel != 0) {
            System.currentTimeMillis();
            level.update();
        }
                // shorter frame delay on these Nokia models
                if (deviceModel.indexOf("Nokia5288") != -1 ||
                    deviceModel.indexOf("Nokia5230") != -1 ||
                    deviceModel.indexOf("Nokia5233") != -1 ||
                    deviceModel.indexOf("Nokia5235") != -1) {
                    Thread.sleep(20);
                }
                else {
                    Thread.sleep(30);
                }
            }
            catch (InterruptedException e) {

                e.printStackTrace();
            }
            repaint();
        }

    }

    // returns a random value from 0 to MAX_NUM; MIN_NUM is not used
    private static int randomInt(int MIN_NUM, int MAX_NUM) {
        Random generator;
        generator = new Random();
        int value = Math.abs(generator.nextInt());
        if (value < 0) {
            value = -value;
        }
        return value % (MAX_NUM + 1);
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (feedbackMode == false) {
            Alert alert1 = new Alert("INFO", "  PLEASE ENTER YOUR NAME  ", null, AlertType.INFO);
            Alert alert2 = new Alert("INFO", "  CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED  ", null, AlertType.INFO);
            Alert alert3 = new Alert("INFO", "  PLEASE ENTER ATLEAST 3  CHARACTERS ", null, AlertType.INFO);

            Alert alertEmail = new Alert("INFO", "Please enter valid name ", null, AlertType.INFO);

            playerName = nameField.getString();

            if ((playerName.length() < 3 && playerName.length() != 0 ) || playerName.length() > 7 || playerName.length() == 0 || playerName.startsWith(" ")) {
                Display.getDisplay(midlet).setCurrent(alertEmail, nameForm);
                alertEmail.setTimeout(Alert.FOREVER);
                nameField.setString("");
            }
            if (playerName.length() != 0) {
                if (command.getLabel().equals("OK")) {
                    playerName = nameField.getString();
                    if (!playerName.equals("")) {
                      sessionId = randomLong(1, 1000000);
						PlayerStore.setPlayerName(playerName);
						PlayerStore.setSessionId(sessionId);
                        submitScore();

                        Display d = Display.getDisplay(midlet);
                        d.setCurrent(this);
          
                    }
                } 
            }

        }
        else if (feedbackMode == true) {
        	    Alert alert1=new Alert("INFO"," PLEASE ENTER YOUR NAME ", null, AlertType.INFO);
       	    Alert alertCheckFeedback=new Alert("INFO"," Please fill all fields proparly ", null, AlertType.INFO);
            Alert alertCheckFeedbackChar=new Alert("INFO"," CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null, AlertType.INFO);
            Alert alert2=new Alert("INFO"," YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
            Alert alert3=new Alert("INFO"," CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null, AlertType.INFO);

                if (feedbackShown == false) {
                    feedbackName = countryField.getString();
                    if ((feedbackName.length() < 3 && feedbackName.length() != 0 ) || feedbackName.length() > 15 || feedbackName.length() == 0 || feedbackName.startsWith(" ")) {
                		  Display.getDisplay(midlet).setCurrent(alertCheckFeedback, feedbackForm);
                		  alertCheckFeedback.setTimeout(Alert.FOREVER);
                        countryField.setString("");
                        feedbackField.setString("");
                    }

                }
                if ((feedbackField.getString().length() == 0)|| feedbackField.getString().startsWith(" ")||feedbackField.getString().length()>150  ) {
              		  Display.getDisplay(midlet).setCurrent(alertCheckFeedback, feedbackForm);
            		  alertCheckFeedback.setTimeout(Alert.FOREVER);                    return;                                
              }
                if (command.getLabel().equals("OK")) {
                    if (!feedbackName.equals("")) {
                        sessionId = randomLong(1, 1000000);
						PlayerStore.setPlayerName(feedbackName);
                        PlayerStore.setSessionId(sessionId);
                        String feedBack=replaceAll(feedbackField.getString()," ", "%20");
                             String emailID="player@mail.example";
                        if (("player@mail.example".length()>0) && (feedBack.length()>0) && AppMan.onlineEnabled){
      					 request = new HttpRequest("xxxx://www.scoreboard.example/ScoreService/index.php?gamename=FrozenPenguin2&&player=" + PlayerStore.getPlayerName() +"&&msg="+ feedBack +"&&email="+emailID+"&&data=feed", false);
                					  request.send(1);
                        AppMan.feedbackSent = true;
                        feedbackMode = false;
                        } 
                        Display d = Display.getDisplay(midlet);
                        d.setCurrent(this);
                        
                }
                }
            }
    }

    private static String replaceAll(String str, String wordToFind, String wordToReplace) 
    { 
    	  StringBuffer sb = new StringBuffer();
    	  int index = -1; // Index of found occurrence
    	  while((index = str.indexOf(wordToFind)) != -1) // Keep looping while "wordToFind" is found within string ...
    	  { 
    	    sb.append(str.substring(0,index)); // Append all characters prior to found occurrence
    	    sb.append(wordToReplace); // Append replacement
    	    str = str.substring(index+wordToFind.length()); // Note: Do not include found occurrence
    	  } // while
    	  sb.append(str); // Append remaining string
    	  return sb.toString(); // Convert to string and return               
    	}

    public final void constructorMainApp() {}

    public final void startMainApp() {}

    public final void resumeMainApp() {}
    
}
