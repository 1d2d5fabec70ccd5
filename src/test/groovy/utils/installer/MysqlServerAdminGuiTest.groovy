/*
 * Drives MysqlServerAdminGui through its Swing buttons and checks, by probing port 3306, that the
 * 4.0 server starts and stops. It borrows host setup, port probing and polling from
 * MysqlUpgradeTest, and each click waits for the resulting dialog before returning.
 */
package utils.installer

import static utils.installer.MysqlUpgradeTest.answers
import static utils.installer.MysqlUpgradeTest.waitFor

import java.awt.Container
import java.awt.Frame
import java.awt.Window

import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

import org.junit.Test

class MysqlServerAdminGuiTest {

    @Test
    void startAndStopButtonsRunThe40Server() {
        MysqlUpgradeTest.setUpHost()
        new MysqlServerAdminGui()
        click('Start mysql 4.0 service')
        assert waitFor { answers(3306) }
        click('Stop mysql 4.0 service')
        // No polling here because click returns only after the Done dialog, so the stop has
        // already finished.
        assert !answers(3306)
    }

    // Clicks the button on the event thread, then waits for the "Done" dialog and dismisses it.
    private static void click(String text) {
        def frame = Frame.frames.find { it.title == 'Mysql Server Version Admin' }
        JButton button = findButton(frame, text)
        SwingUtilities.invokeLater { button.doClick() }
        JDialog dialog = null
        assert waitFor { (dialog = Window.windows.find { it instanceof JDialog && it.showing }) != null }
        assert dialog.contentPane.components.find { it instanceof JOptionPane }.message == 'Done'
        SwingUtilities.invokeAndWait { dialog.dispose() }
    }

    private static JButton findButton(Container container, String text) {
        // Depth-first search that returns the first JButton with matching text, recursing into
        // nested containers, or null if none is found.
        container.components.findResult {
            it instanceof JButton && it.text == text ? it : it instanceof Container ? findButton(it, text) : null
        }
    }
}
