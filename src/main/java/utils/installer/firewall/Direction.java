/*
 * Direction of traffic a firewall rule applies to, either inbound or outbound.
 */
package utils.installer.firewall;

public enum Direction {

    INBOUND, OUTBOUND;
}
