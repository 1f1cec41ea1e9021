package cc.ralnero.smarthome.tool;

/**
 * Holds the account of the current cloud login. LoginPage sets both fields before the login
 * request; the cloud requests read the user name from here.
 */
public class App {

    private static final App instance = new App();

    public String userName;
    public String passWord;

    private App() {}

    public static App getInstance() {
        return instance;
    }
}
