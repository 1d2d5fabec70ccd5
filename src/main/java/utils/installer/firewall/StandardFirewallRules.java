/*
 * Adds the standard set of named firewall rules through the given executor. The two database ports
 * are marked inbound, ten other service ports are added without a direction argument, and a loop
 * adds thirty numbered ports.
 */
package utils.installer.firewall;

import utils.installer.ShellExecutorI;

public class StandardFirewallRules {

    public void addRules(ShellExecutorI executor) {
        FirewallRules rules = new FirewallRules(executor);
        rules.addFirewallRule("OM - mysql4", 3306, Direction.INBOUND);
        rules.addFirewallRule("OM - mysql5", 3307, Direction.INBOUND);
        rules.addFirewallRule("OM - Servermate", 11100);
        rules.addFirewallRule("OM - Waitermate", 11101);
        rules.addFirewallRule("OM - Officemate", 11102);
        rules.addFirewallRule("OM - Datamate", 11105);
        rules.addFirewallRule("OM - KTSMate", 11106);
        rules.addFirewallRule("OM - Webservices", 8080);
        rules.addFirewallRule("OM - Webservices90", 8090);
        rules.addFirewallRule("OM - VNC", 5900);
        rules.addFirewallRule("OM - RDC", 3389);
        rules.addFirewallRule("OM - VPN", 1723);

        // The loop covers ports 61600 to 61629, one rule each, named like "OM BC 61600".
        for (int i = 0; i < 30; i++) {
            int port = 61600 + i;
            rules.addFirewallRule("OM BC " + port, port);
        }
    }
}
