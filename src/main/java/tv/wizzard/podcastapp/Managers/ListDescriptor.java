package tv.wizzard.podcastapp.Managers;

import java.io.Serializable;

/**
 * Names a list to show: its type (2 is the episode list) and, when given, the show it is of.
 */
public class ListDescriptor implements Serializable {
    private int mType;
    private long mDestId = -1;

    public ListDescriptor(int type) {
        mType = type;
    }

    public ListDescriptor(int type, long destId) {
        mType = type;
        mDestId = destId;
    }

    public int getType() {
        return mType;
    }

    public long getDestId() {
        return mDestId;
    }
}
