/*
 * Runs external commands for the installer and reports each masked command line and its captured
 * output to the log, stdout and Observers. executeAndWaitFor blocks and fails on a nonzero exit
 * code, while execute returns the still-running Process.
 */
package utils.installer

class ShellExecutor extends Observable implements  ShellExecutorI {

    void executeAndWaitFor(String cmd) {
        String msg = "Executing: " + getVisibleCmd(cmd)
        notify (msg)
        GroovyInstaller.LOG.info("Executing : " + getVisibleCmd(cmd))
        // Groovy's String.execute splits the string on whitespace and uses no shell, so quotes,
        // pipes and redirects are not interpreted.
        Process process = cmd.execute()
        def out = new StringBuffer()
        def err = new StringBuffer()
        // Drains both streams to their end before waitFor, so the child cannot stall on a full
        // pipe.
        process.waitForProcessOutput(out, err)
        notifyWithOut(out, err)
        Integer retVal = process.waitFor()
        if (retVal != 0 ) {
            throw new IllegalStateException("Waited for process did not return 0, returned :" + retVal)
        }
    }

    Process execute(String cmd) {
        String msg = "Executing: " + getVisibleCmd(cmd)
        notify (msg)
        GroovyInstaller.LOG.info("Executing : " + getVisibleCmd(cmd))
        Process process = cmd.execute()
        def out = new StringBuffer()
        def err = new StringBuffer()
        // A background thread reports the output once the process ends, so this returns without
        // waiting for the process.
        Thread.start {
            process.waitForProcessOutput(out, err )
            notifyWithOut(out, err)
        }
        return process
    }

    // Masks the "-pvcs" option so it is not shown as written
    private String getVisibleCmd(String cmd) {
        return cmd.replace("-pvcs", "-p#")
    }
    
    synchronized void notify(String msg) {
        GroovyInstaller.LOG.info(msg)
        println (msg)
        // Observable notifies no one unless setChanged came first.
        setChanged()
        notifyObservers(msg)
    }

    // Synchronized with notify, since execute reports from its own thread and a changed flag set by
    // one caller must not be cleared by another's notifyObservers.
    private synchronized void notifyWithOut(def out, def err) {
        println out
        println err
        GroovyInstaller.LOG.info(out.toString())
        GroovyInstaller.LOG.info(err.toString())
        setChanged()
        if (!out.toString().isEmpty()) {
            notifyObservers(out.toString())
        }
        if (!err.toString().isEmpty()) {
            // The first notifyObservers clears the changed flag, so it is set again for the error
            // text.
            setChanged()
            notifyObservers(err.toString())
        }
    }


}
