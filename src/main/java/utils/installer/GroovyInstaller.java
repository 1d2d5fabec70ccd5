/*
 * Runs one installer task, picked by a single command-line argument (MYSQL_UPGRADE or
 * STD_FIREWALL), and shows its output in a window. main sets up file and console logging and then
 * builds the installer. The constructor registers the installer as an observer of the shell
 * executor, so each update from the executor becomes a line in the GUI. After the task, the pulse
 * timer is stopped and the window becomes closable. The process then exits after ten seconds, with
 * code 0 on success or code 1 after an error is logged.
 */
package utils.installer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;

import utils.installer.firewall.StandardFirewallRules;

public class GroovyInstaller implements Observer {

    public static final String LOG_NAME = "GroovyInstaller";
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    public static final String MYSQL_UPGRADE_ARG = "MYSQL_UPGRADE";
    public static final String STD_FIREWALL_ARG = "STD_FIREWALL";
    private static final String[] ALL_ARGS = {MYSQL_UPGRADE_ARG, STD_FIREWALL_ARG};

    private final ShellExecutor executor = new ShellExecutor();
    private final GroovyInstallerGui gui = new GroovyInstallerGui();

    public static void main(String[] args) throws Exception {

        configureLogging();
        GroovyInstaller installer = new GroovyInstaller();

        try {
            installer.handleArgs(args);
        } catch (Throwable ex) {
            installer.gui.stopPulseTimer();
            LOG.log(Level.SEVERE, "An error occurred in the groovy installer, returning 1, args were: "
                    + Arrays.toString(args), ex);

            // The ten-second pause keeps the window on screen before the exit ends the process.
            Thread.sleep(10000);
            System.exit(1);
        }

        try {
            installer.gui.stopPulseTimer();
            installer.gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            Thread.sleep(10000);
        } catch (Exception ex) {
            return;
        } finally {
            // This runs even when the sleep is interrupted and the catch returns, so the exit code
            // is 0 whenever handleArgs completed.
            System.exit(0);
        }
    }

    private static void configureLogging() throws IOException {
        // The log file is opened in append mode in a fixed Windows directory. If it can't be
        // opened, the IOException escapes main before the window exists.
        FileHandler handler = new FileHandler("C:\\OM-LOGS\\" + LOG_NAME + ".log", true);
        handler.setFormatter(new SimpleFormatter());
        LOG.addHandler(handler);
        LOG.addHandler(new ConsoleHandler());
    }

    public GroovyInstaller() {
        executor.addObserver(this);
    }

    protected void handleArgs(String... args) {

        String usageErrorMsg = "Usage : GroovyInstaller requires an argument, one of:\n" + Arrays.toString(ALL_ARGS);

        // Exactly one argument is accepted, and the usage text is shown in the window before the
        // exception reaches main.
        if (args.length != 1) {
            update(null, usageErrorMsg);
            throw new IllegalArgumentException(usageErrorMsg);
        }

        // The arguments are copied into an ArrayList because the fixed-size list from
        // Arrays.asList rejects remove.
        List<String> argList = new ArrayList<>(Arrays.asList(args));

        // Only the first matching task runs, and its argument is removed. An unrecognised argument
        // therefore stays in the list and causes the usage error below, after the window has been
        // made closable.
        if (argList.contains(MYSQL_UPGRADE_ARG)) {
            argList.remove(MYSQL_UPGRADE_ARG);
            new MysqlUpgrade(executor).exec();
        } else if (argList.contains(STD_FIREWALL_ARG)) {
            argList.remove(STD_FIREWALL_ARG);
            new StandardFirewallRules().addRules(executor);
        }

        gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        if (!argList.isEmpty()) {
            throw new IllegalArgumentException(usageErrorMsg);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Appending "" turns a null arg into the text null instead of throwing.
        gui.addTextLine(arg + "");
    }
}
