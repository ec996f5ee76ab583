package com.ralreno.oncon.activity.transfer;

import java.io.Serializable;

/**
 * An account type a transfer can go to (personal or company), shown by TransferTypeDialog by name.
 */
public class TransferType implements Serializable {
    public String name;

    public TransferType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
