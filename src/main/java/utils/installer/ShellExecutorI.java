/*
 * Abstracts running shell commands, either waiting for them or returning the Process, and
 * reporting messages.
 */
package utils.installer;

public interface ShellExecutorI {

    public void executeAndWaitFor(String args);

    public Process execute(String args);

    public void notify(String msg);
}
