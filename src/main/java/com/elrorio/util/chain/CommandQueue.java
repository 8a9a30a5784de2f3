/*
 * FIFO command source. next hands out queued commands first, and only when poll finds nothing does
 * it ask the subclass's produce for a new one. enqueue appends to the same queue. Anything thrown
 * while polling or producing reaches the caller as a ChainException through wrap, which keeps the
 * original as its cause.
 */
package com.elrorio.util.chain;

import java.util.LinkedList;
import java.util.Queue;

public abstract class CommandQueue implements CommandSource {


    /**
     * A LinkedList accepts null, but a null command comes back from poll looking exactly like an
     * empty queue, so next would call produce instead.
     */
    protected final Queue<Command> queue;
    private static final String[] STRINGS = {decode(""), decode("")};

    protected CommandQueue() {
        this.queue = new LinkedList<Command>();
    }

    @Override
    public Command next() throws ChainException {

        try {

            Command command = poll();

            // When Command.flag is nonzero, an empty queue yields null and produce is skipped.
            return command != null || Command.flag != 0 ? command : produce();

        } catch (Exception e) {
            throw ChainException.wrap(e);
        }
    }

    @Override
    public void enqueue(Command command) throws ChainException {
        ensureOffered(queue.offer(command));
    }

    /**
     * Called by next when the queue is empty. Whatever it returns, null included, goes straight to
     * the caller.
     */
    protected abstract Command produce() throws Exception;

    private Command poll() {
        return queue.poll();
    }

    private void ensureOffered(boolean offered) throws ChainException {
        if (!offered) {
            // Turns a refused offer into a checked ChainException, so enqueue never silently drops
            // a command.
            throw new ChainException(STRINGS[1]);
        }
    }

    @Override
    public String toString() {
        // The prefix text, then the queued commands in poll order, then a closing brace.
        return STRINGS[0] + queue +
                '}';
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index mod 5, so indexes 0, 5 and 10 share
        // one key. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
