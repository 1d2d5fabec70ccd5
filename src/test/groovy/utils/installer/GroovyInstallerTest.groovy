/*
 * Checks GroovyInstaller.handleArgs: an empty or unknown argument must raise
 * IllegalArgumentException whose message ends with the accepted choices, and STD_FIREWALL must
 * write its rules to registry.txt in the working directory.
 */
package utils.installer

import static org.junit.Assert.assertThrows

import org.junit.Test

class GroovyInstallerTest {

    @Test
    void noOrUnknownArgumentRaisesTheUsageError() {
        def installer = new GroovyInstaller()
        [[], ['FOO']].each { args ->
            def ex = assertThrows(IllegalArgumentException) { installer.handleArgs(args as String[]) }
            assert ex.message.endsWith('[MYSQL_UPGRADE, STD_FIREWALL]')
        }
    }

    @Test
    void stdFirewallWritesEveryRuleToTheRegistry() {
        def store = new File('registry.txt')
        store.delete()
        new GroovyInstaller().handleArgs('STD_FIREWALL')
        // Each line splits on tabs, with column 1 as the rule name and column 3 as its value, so
        // repeated names collapse into one entry and size counts distinct rules.
        def values = store.readLines()*.split('\t').collectEntries { [(it[1]): it[3]] }
        assert values.size() == 82
        assert values['OM - mysql4'] == 'v2.10|Action=Allow|Active=TRUE|Dir=In|Protocol=6|LPort=3306|Name=OM - mysql4|'
        assert values['OM - Servermate in'] == 'v2.10|Action=Allow|Active=TRUE|Dir=In|Protocol=6|LPort=11100|Name=OM - Servermate in|'
        assert values['OM - Servermate out'] == 'v2.10|Action=Allow|Active=TRUE|Dir=Out|Protocol=6|LPort=11100|Name=OM - Servermate out|'
    }
}
