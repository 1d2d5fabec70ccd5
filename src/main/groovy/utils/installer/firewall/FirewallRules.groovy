/*
 * Builds Windows firewall TCP allow rules as registry values and passes each resulting reg add
 * command to the injected executor. The two-argument overload expands one logical rule into an
 * inbound and an outbound entry.
 */
package utils.installer.firewall

import utils.installer.ShellExecutorI

class FirewallRules {
    private final ShellExecutorI executor

    FirewallRules(ShellExecutorI executor) {
        this.executor = executor
    }

    // Adds the rule for both inbound and outbound traffic
    void addFirewallRule(String ruleName, int port) {
        // The suffixes keep the two entries as distinct registry values: name "Web" with port 80
        // yields "Web in" and "Web out"; /f would otherwise overwrite the first.
        addFirewallRule(ruleName + ' in', port, Direction.INBOUND)
        addFirewallRule(ruleName + ' out', port, Direction.OUTBOUND)
    }

    // Writes a TCP allow rule directly into the Windows firewall policy registry key
    void addFirewallRule(String ruleName, int port, Direction dir) {

        def cmd = 'reg add HKLM\\SYSTEM\\ControlSet001\\services\\SharedAccess\\Parameters\\FirewallPolicy\\FirewallRules ' +
                "/f /t REG_SZ /v \"$ruleName\" /d"

        String direction = null
        switch (dir) {
            case Direction.INBOUND:
                direction = "In"
                break
            case Direction.OUTBOUND:
                direction = "Out"
                break
        }

        // The rule name appears both as the registry value name and as the Name field.
        cmd += " \"v2.10|Action=Allow|Active=TRUE|Dir=${direction}|Protocol=6|LPort=${port}|Name=${ruleName}|\""
        executor.executeAndWaitFor(cmd)
    }
}
