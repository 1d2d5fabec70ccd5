/*
 * Tests MysqlUpgrade against a host tree built by an external setup-host script. It checks that
 * 4.0 data reaches a 5.5 service on port 3307, that unknown versions throw, and that shutdown
 * failures reach executor observers instead of being thrown. The helpers are static so the GUI
 * test can share them.
 */
package utils.installer

import static org.junit.Assert.assertThrows

import org.junit.Test

class MysqlUpgradeTest {
    /**
     * This flag is static, so setup runs once per JVM across test classes; the synchronized
     * setUpHost guards it.
     */
    private static boolean hostReady

    // Makes the C:/mysql tree of stand-ins afresh in the working directory, once per run.
    static synchronized void setUpHost() {
        if (hostReady) {
            return
        }
        // Clears the C: and services trees left by earlier runs before the script rebuilds them.
        ['rm', '-rf', 'C:', 'services'].execute().waitFor()
        def setup = [System.getProperty('basedir') + '/stubs/setup-host', '.'].execute()
        setup.waitForProcessOutput(System.out, System.err)
        assert setup.exitValue() == 0
        hostReady = true
    }

    static boolean answers(int port) {
        try {
            new Socket('localhost', port).close()
            return true
        } catch (IOException ex) {
            return false
        }
    }

    static boolean waitFor(Closure<Boolean> condition) {
        // Checks once a second for up to 60 tries, about a minute, and stops early once the
        // condition holds; the final call decides the result.
        for (int i = 0; i < 60 && !condition(); i++) {
            Thread.sleep(1000)
        }
        return condition()
    }

    @Test
    void upgradeCarriesThe40DataToService55() {
        setUpHost()
        def upgrade = new MysqlUpgrade(new ShellExecutor())
        upgrade.exec()
        try {
            assert waitFor { answers(3307) }
            def sql = upgrade.getSql(3307)
            assert sql.rows('SELECT name FROM customer ORDER BY id')*.name == ['Ann', 'Bob']
            assert sql.firstRow('SELECT SUM(total) AS total FROM orders').total == 55.70
            sql.close()
            assert !new File('services/mysql').exists()
            assert new File('services/mysql5').exists()
        } finally {
            // Stops the 5.5 server even when an assertion fails, so port 3307 does not stay taken.
            upgrade.stopMysqlServer(5.5)
        }
    }

    @Test
    void unknownVersionThrowsOnStartAndStop() {
        def upgrade = new MysqlUpgrade(new ShellExecutor())
        assertThrows(IllegalArgumentException) { upgrade.startMysqlServer(4.2) }
        assertThrows(IllegalArgumentException) { upgrade.stopMysqlServer(4.2) }
    }

    @Test
    void failedShutdownIsReportedNotThrown() {
        def executor = new ShellExecutor()
        def messages = []
        executor.addObserver({ source, msg -> messages << msg } as Observer)
        new MysqlUpgrade(executor).stopMysqlServer(4.1)
        assert messages.contains('An error occurred shutting the 4.1 mysql server')
    }
}
