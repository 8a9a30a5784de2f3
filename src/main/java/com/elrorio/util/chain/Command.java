/*
 * Command run against a handler of type H, with its source.
 */
package com.elrorio.util.chain;

public abstract class Command<H extends Marker> {

	/**
	 * Static and shared by every class that reads it. Nonzero values change control flow in the
	 * queue, state machine, table and exception wrapping.
	 */
	public static int flag = 0;
    public abstract void execute(H handler, CommandSource source) throws ChainException;
}
