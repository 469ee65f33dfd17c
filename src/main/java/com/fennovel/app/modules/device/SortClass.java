/*
 * Orders MessageEntity items by ascending absolute timestamp, comparing magnitudes with
 * Long.compare.
 */
package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.MessageEntity;

import java.util.Comparator;

class SortClass implements Comparator<MessageEntity> {

    @Override
    public int compare(MessageEntity lhs, MessageEntity rhs) {
        return Long.compare(Math.abs(lhs.getTimestamps()), Math.abs(rhs.getTimestamps()));
    }

}
