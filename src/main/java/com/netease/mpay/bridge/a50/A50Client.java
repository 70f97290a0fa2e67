package com.netease.mpay.bridge.a50;

/**
 * The link to the A50 host program, which hands the library a login ticket for its account. The
 * host program registers its ticket source here; with none registered, no ticket can be had.
 */
public class A50Client {
    private static final A50Client INSTANCE = new A50Client();

    /**
     * What the host program answers: a ticket within the time given, in milliseconds.
     */
    public interface TicketSource {
        String requestTicket(int timeoutMillis) throws A50Exception;
    }

    private TicketSource source;

    public static A50Client getInstance() {
        return INSTANCE;
    }

    public void setTicketSource(TicketSource source) {
        this.source = source;
    }

    public String requestTicket(int timeoutMillis) throws A50Exception {
        TicketSource current = source;
        if (current == null) {
            throw new A50Exception("no A50 host program");
        }
        String ticket = current.requestTicket(timeoutMillis);
        if (ticket == null || ticket.isEmpty()) {
            throw new A50Exception("no ticket from the A50 host program");
        }
        return ticket;
    }
}
