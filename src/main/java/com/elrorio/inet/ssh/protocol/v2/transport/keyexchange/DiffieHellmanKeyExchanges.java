package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory.Entry;

/**
 * The key exchanges under their names (RFC 4253 section 8, RFC 4419 section 4). Stands in for
 * {@link ClientKeyExchanges}, whose names, hash names and provider are emptied; it reuses that class's exchanges.
 */
public class DiffieHellmanKeyExchanges {

    /**
     * The entry names are the algorithm names of RFC 4253 and RFC 4419. The peer matches them byte
     * for byte.
     */
    public static final Entry DH_GROUP1_SHA1 = new Entry("diffie-hellman-group1-sha1", DiffieHellmanClientKeyExchange.group1());
    public static final Entry DH_GROUP14_SHA1 = new Entry("diffie-hellman-group14-sha1", DiffieHellmanClientKeyExchange.group14());
    public static final Entry DH_GROUP_EXCHANGE_SHA1 = new Entry("diffie-hellman-group-exchange-sha1",
            DiffieHellmanGroupClientKeyExchange.defaultExchange("SHA-1", null));
    public static final Entry DH_GROUP_EXCHANGE_SHA256 = new Entry("diffie-hellman-group-exchange-sha256",
            DiffieHellmanGroupClientKeyExchange.defaultExchange("SHA-256", null));

    /**
     * Registered in this order: group exchange with SHA-256 first, fixed group1 last.
     */
    public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory) {
        return factory.set(DH_GROUP_EXCHANGE_SHA256, DH_GROUP_EXCHANGE_SHA1, DH_GROUP14_SHA1, DH_GROUP1_SHA1);
    }

    private DiffieHellmanKeyExchanges() {
    }
}
