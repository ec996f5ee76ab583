/*
 * Pairs each XMPP connection kind with its role and transport; both constants use TCP and differ
 * only in role.
 */
package unnamed;

public enum XmppConnectionType {
	xmpp_client(XmppRole.xmpp_client, TransportType.tcp),
	xmpp_server(XmppRole.xmpp_server, TransportType.tcp);

	public final XmppRole role;
	public final TransportType transport;

	private XmppConnectionType(XmppRole role, TransportType transport) {
		this.role = role;
		this.transport = transport;
	}
}
