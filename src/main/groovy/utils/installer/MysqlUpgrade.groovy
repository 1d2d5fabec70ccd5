/*
 * Upgrades a MySQL database step by step from a 4.0.20 server through 4.1, 5.0 and 5.1 to 5.5 on
 * one Windows host, by building shell command strings and passing them to a ShellExecutorI. exec
 * starts all five servers and then chains dump-and-import steps, where each dump file is named
 * after its source version and becomes the next import's input. Nested try/finally blocks stop
 * each server once the steps that use it have run or failed. Target databases are emptied over
 * JDBC before each import, and at the end the old Windows service is replaced by one for 5.5.
 */
package utils.installer

import groovy.sql.Sql

import java.util.logging.Level
import java.util.logging.Logger

public class MysqlUpgrade {
    private static final Logger LOG = Logger.getLogger(GroovyInstaller.LOG_NAME)
    private final ShellExecutorI executor

    /**
     * Rejects a null executor, since every command is routed through it.
     */
    MysqlUpgrade(ShellExecutorI executor) {
        if (executor == null) {
            throw new IllegalArgumentException("executor should not be null")
        }
        
        this.executor = executor
    }

    public static void main(String ... args) {
        new MysqlUpgrade(new ShellExecutor()).exec()
    }

    public void exec() {
        try {
            try {
                try {
                    try {
                        //startup the 4.0.20 server
                        startMysqlServer(4.0)

                        //startup the 4.1 server
                        startMysqlServer(4.1)

                        //startup the 5.0 server
                        startMysqlServer(5.0)

                        //startup the 5.1 server
                        startMysqlServer(5.1)

                        //startup the 5.5 server
                        startMysqlServer(5.5)

                        // The start commands go through execute rather than executeAndWaitFor, and
                        // this fixed 15-second pause is all that separates them from the first
                        // JDBC call in dropTables.
                        Thread.sleep(15000)

                        //drop all tables from the 4.1 server before importing into it
                        dropTables(3341)

                        //migrate from 4.0.20 directly to 4.1
                        migrateFrom4_0_20to4_1()
                    } finally {
                        // The 4.0.20 stop command passes no port, unlike getShutdownCmd, so
                        // mysqladmin uses its default connection.
                        executeAndWaitFor(getStopMysql4_0_20Cmd())
                    }

                    // Each target is emptied just before its import; here the 5.0 server on port
                    // 3350 will receive the 4.1 dump.
                    dropTables(3350)

                    //migrate to the next version of MySQL
                    migrate(4.1, 3341, 5.0, 3350)
                } finally {
                    stopMysqlServer(4.1)
                }

                dropTables(3351)
                //migrate to the next version of MySQL
                migrate(5.0, 3350, 5.1, 3351)
            } finally {
                stopMysqlServer(5.0)
            }

            //migrate to the next version of MySQL
            migrate(5.1, 3351, 5.5, 3307)
        } finally {
            // stopMysqlServer does not rethrow shutdown failures, so the 5.5 stop still runs if
            // stopping 5.1 fails.
            stopMysqlServer(5.1)
            //stop the 5.5 server
            stopMysqlServer(5.5)
        }

        //delete mysql service
        deleteMysqlService()

        //create it for 5.5
        createService55()

        executor.notify("done")
    }

    /**
     * Removes the service named mysql before the 5.5 server is installed under the name mysql5.
     */
    private void deleteMysqlService() {
        String deleteSvc = "sc delete mysql"
        execute(deleteSvc)
    }

    /**
     * Waits for the install to finish before net start, because the service must exist before it
     * can be started.
     */
    private void createService55() {
        String createSvc = "C:/mysql/5.5/bin/mysqld --install mysql5 --defaults-file=C:/MySQL/5.5/my.ini"
        executeAndWaitFor(createSvc)

        execute("net start mysql5")
    }

    private void execute(def cmd) {
        executor.execute(cmd)
    }

    private void executeAndWaitFor(def cmd) {
        executor.executeAndWaitFor(cmd)
    }

    /**
     * 4.0.20 has no version folder or port, so its dump uses the top-level bin path and a file
     * named after 4.0.20, which getImportCmd's fromVersion then matches.
     */
    public void migrateFrom4_0_20to4_1() {

        //mysqldump ordermate_prod from the old server to text file
        executeAndWaitFor('cmd /c ' + 'C:/mysql/bin/mysqldump -uroot -pdb_password ordermate_prod > C:/mysql/ordermate_prod4.0.20.txt')
        executeAndWaitFor(getImportCmd(4.1, 3341, "4.0.20"))
    }

    /**
     * Example: migrate(5.0, 3350, 5.1, 3351) dumps the server on port 3350 to
     * ordermate_prod5.0.txt, then feeds that file to the 5.1 client on port 3351.
     */
    public void migrate(def fromVersion, def fromPort, def toVersion, def toPort) {
        executeAndWaitFor(getDumpCmd(fromVersion, fromPort))

        executeAndWaitFor(getImportCmd(toVersion, toPort, fromVersion))
    }

    /**
     * Wrapped in cmd /c so the Windows shell handles the > redirection; getImportCmd does the same
     * for <.
     */
    protected String getDumpCmd(def version, def port) {
        return "cmd /c C:/mysql/${version}/bin/mysqldump -uroot -pdb_password -P${port} ordermate_prod > C:/mysql/ordermate_prod${version}.txt"
    }

    protected String getImportCmd(def toVersion, def port, def fromVersion) {
        return "cmd /c C:/mysql/${toVersion}/bin/mysql -uroot -pdb_password -P${port} ordermate_prod < C:/mysql/ordermate_prod${fromVersion}.txt"
    }

    protected String getStartMysql4_0_20Cmd() {
        return 'cmd /c C:/mysql/bin/mysqld-nt --defaults-file=C:/mysql/my.ini'
    }

    protected String getStopMysql4_0_20Cmd() {
        return "cmd /c C:/mysql/bin/mysqladmin shutdown -uroot -pdb_password --shutdown_timeout=1200"
    }

    protected String getStartMysqlCmd(def mysqldCmd, def version) {
        return "cmd /c C:/mysql/${version}/bin/${mysqldCmd} --defaults-file=C:/mysql/${version}/my.ini"
    }

    protected String getShutdownCmd(def version, def port) {
        return "cmd /c C:/mysql/${version}/bin/mysqladmin shutdown -uroot -pdb_password -P${port} --shutdown_timeout=1200"
    }

    /**
     * 4.0 uses its own command and path, 4.1 and 5.0 run mysqld-nt, 5.1 and 5.5 run mysqld, and
     * any other value throws.
     */
    public void startMysqlServer(def version) {
        switch (version) {
            case 4.0:
                execute(getStartMysql4_0_20Cmd())
                break
            case 4.1:
                execute(getStartMysqlCmd("mysqld-nt", 4.1))
                break
            case 5.0:
                execute(getStartMysqlCmd("mysqld-nt", 5.0))
                break
            case 5.1:
                execute(getStartMysqlCmd("mysqld", 5.1))
                break
            case 5.5:
                execute(getStartMysqlCmd("mysqld", 5.5))
                break
            default: throw new IllegalArgumentException("Could not start server, unknown version: $version")
        }
    }

    public void stopMysqlServer(def version) {
        // An unknown version is recorded in this flag and thrown after the try, because an
        // exception raised inside it would be caught and only logged.
        boolean unknownVersion = false
        try {
            switch (version) {
                case 4.0:
                    executeAndWaitFor(getStopMysql4_0_20Cmd())
                    break
                case 4.1:
                    executeAndWaitFor(getShutdownCmd(4.1, 3341))
                    break
                case 5.0:
                    executeAndWaitFor(getShutdownCmd(5.0, 3350))
                    break
                case 5.1:
                    executeAndWaitFor(getShutdownCmd(5.1, 3351))
                    break
                case 5.5:
                    executeAndWaitFor(getShutdownCmd(5.5, 3307))
                    break
                default: unknownVersion = true
            }
        } catch (Exception ex) {
            // Failures are logged and reported through the executor but not rethrown, so the
            // finally blocks in exec go on stopping the remaining servers.
            LOG.log(Level.WARNING, "Exception occurred stopping server ${version}", ex)
            executor.notify("An error occurred shutting the ${version} mysql server")
        }

        if (unknownVersion) {
            throw new IllegalArgumentException("Could not stop server, unknown version $version")
        }
    }

    /**
     * Drops every table listed by SHOW TABLES, taking each name from the row's first column, so
     * the next import starts from an empty database.
     */
    public void dropTables(def port) {
        Sql sql = getSql(port)
        try {
            sql.eachRow("SHOW TABLES") { table ->
                sql.execute("DROP TABLE " + table[0])
            }
        } finally {
            sql.close()
        }
    }

    /**
     * Opens a new connection to the database on localhost at the given port.
     */
    public Sql getSql(def port) {
        return Sql.newInstance("jdbc:mysql://localhost:${port}/ordermate_prod", "root", "db_password", "com.mysql.jdbc.Driver")
    }
}
