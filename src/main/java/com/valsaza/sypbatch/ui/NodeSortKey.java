package com.valsaza.sypbatch.ui;

final class NodeSortKey implements Comparable
{
    public String name;
    public int state;
    public long timestamp;

    NodeSortKey(String name, int state, long timestamp) {
        this.name = name;
        this.state = state;
        this.timestamp = timestamp;
    }

    /**
     * The root element (ALL) must be always be first.
     */
    @Override
    public final int compareTo(Object o) {
        NodeSortKey other = (NodeSortKey) o;
        int result = 0;
        // ALL sorts before every other name; state and timestamp play no part in the ordering.
        if (this.name.equals("ALL")) {
            result = other.name.equals("ALL") ? 0 : -1;
        }
        else if (other.name.equals("ALL")) {
            result = 1;
        }
        else {
            result = this.name.compareTo(other.name);
        }
        return result;
    }

}
