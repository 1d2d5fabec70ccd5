/*
 * Shows installer output in a window whose background cross-fades between a sharp and a blurred
 * watermark image. A Swing timer started in the constructor advances a counter every 50 ms and
 * sets alpha to the absolute value of sin(count/20). The custom viewport paints the sharp image at
 * that alpha and the blurred image at 1 - alpha, behind the transparent text area. addTextLine
 * appends text on the event thread, and stopPulseTimer halts the fade.
 */
package utils.installer;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class GroovyInstallerGui extends JFrame {

    private final JTextArea console;
    private Timer repaintTimer;

    private float alpha = 0.5f;

    private int count = 0;

    public final void stopPulseTimer() {
        // Setting alpha to 0 leaves only the blurred watermark visible once the fade stops.
        repaintTimer.stop();
        setAlpha(0);
        repaint();
    }

    /**
     * A simple window which shows output of processes.
     *
     */
    GroovyInstallerGui() {

        //Set up the frame
        setTitle("OrderMate Updater");
        // Close requests are ignored until the installer switches to EXIT_ON_CLOSE, so the window
        // can't be dismissed while a task runs.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setPreferredSize(new Dimension(660, 520));
        setLocation(0, 60);

        //Set up the scroll-pane
        JScrollPane scrollPane = createScrollPane();
        scrollPane.setViewport(createViewPort());

        //Set up the console
        console = createTextArea();

        //Set up the repaint timer
        createRepaintTimer();

        //Assemble the GUI
        scrollPane.setViewportView(console);
        // The viewport and text area are both non-opaque, so the painted watermark shows through
        // behind the text.
        scrollPane.getViewport().setOpaque(false);
        this.setIconImage(getImageBlur().getImage());
        getContentPane().add(scrollPane);
        pack();
        setVisible(true);
    }

    private JTextArea createTextArea() {
        JTextArea area = new JTextArea(25, 45);
        area.setEditable(false);
        area.setOpaque(false);
        return area;
    }

    private JScrollPane createScrollPane() {
        return new JScrollPane();
    }

    private JViewport createViewPort() {
        final Image imageBlur = getImageBlur().getImage();
        final Image imageNorm = getImageNorm().getImage();
        return new JViewport() {
            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                // At alpha 1 the sharp image is fully drawn and the blurred one on top is
                // invisible. At alpha 0, as stopPulseTimer sets it, only the blurred image shows.
                g2.setComposite(AlphaComposite.SrcOver.derive(getAlpha()));
                g2.drawImage(imageNorm, 0, 0, null);
                g2.setComposite(AlphaComposite.SrcOver.derive(1 - getAlpha()));
                g2.drawImage(imageBlur, 0, 0, null);
                // The copy from g.create is disposed so its composite changes don't affect
                // super.paintComponent, which uses the original graphics.
                g2.dispose();
                super.paintComponent(g);
            }
        };
    }

    private void createRepaintTimer() {

        repaintTimer = new Timer(50, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // For example, count 0 gives alpha 0, and count 31 gives sin(1.55), about 1.0. The
                // fade repeats every 20π, about 63 ticks, which is roughly 3.1 s at 50 ms per
                // tick.
                setAlpha((float) Math.abs(Math.sin(count++ / 20f)));
                console.repaint();
            }
        });

        repaintTimer.start();
    }

    private ImageIcon getImageBlur() {
        return new ImageIcon(GroovyInstallerGui.class.getResource("/utils/installer/images/smallomwatermarkblur.jpg"));
    }

    private ImageIcon getImageNorm() {
        return new ImageIcon(GroovyInstallerGui.class.getResource("/utils/installer/images/smallomwatermark.jpg"));
    }

    /**
     * These accessors are synchronized because stopPulseTimer can be called from the main thread
     * while the timer and painting use alpha on the Swing event thread.
     */
    private synchronized void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private synchronized float getAlpha() {
        return alpha;
    }

    /**
     * Adds text to the console.
     *
     * @param toAdd the string to add.
     */
    public void addTextLine(final String toAdd) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Every line is preceded by a newline, so the console starts with an empty line.
                // Each append rebuilds the whole text.
                console.setText(console.getText() + "\n" + toAdd);
                console.repaint();
            }
        });
    }
}
