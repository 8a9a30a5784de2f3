/*
 * Carries a block id, an offset and an int array of indexes to an IntArrayHandler; the array
 * reference is kept as given, not copied.
 */
package com.elrorio.inet.channel.writer.packet;

public class IntArrayPacket extends Packet {

    public final int blockId;
    public final int offset;
    public final int[] indexes;

    public IntArrayPacket(int id, int blockId, int offset, int[] indexes) {
        super(id);
        this.blockId = blockId;
        this.offset = offset;
        this.indexes = indexes;
    }

    @Override
    public void accept(Object visitor) {
        ((IntArrayHandler) visitor).handle(this);
    }

}
