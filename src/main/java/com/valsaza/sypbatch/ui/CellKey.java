/*
 * Holds two int values as a key; two keys are equal only when both their first and second values
 * match.
 */
package com.valsaza.sypbatch.ui;

final class CellKey
{
    private int first = -1;
    private int second = -1;

    CellKey(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (((CellKey)obj).first == first && ((CellKey)obj).second == second) {
            return true;
        }
        return false;
    }

}
