package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.MessageEntity;

import java.util.Comparator;

class SortClass implements Comparator<MessageEntity> {

    @Override
    public int compare(MessageEntity arg0, MessageEntity arg1) {
        // Ascending by absolute timestamp; Long.compare avoids subtraction overflow. Math.abs
        // leaves Long.MIN_VALUE negative, so it sorts first.
        return Long.compare(Math.abs(arg0.getTimestamps()), Math.abs(arg1.getTimestamps()));
    }

}
