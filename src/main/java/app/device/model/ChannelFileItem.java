/*
 * Holds one entry of a per-channel list: the constructor sets channel, count, name and index, and
 * selected starts false until setSelected changes it. All fields are also public, so callers can
 * write them directly.
 */
package app.device.model;

public class ChannelFileItem {
    public String name;
    public boolean selected;
    public int channel;
    public int count;
    public int index;

    public ChannelFileItem(int channel, int count, String name, int index) {
        super();
        this.channel = channel;
        this.count = count;
        this.name = name;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
