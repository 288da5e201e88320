/**
 * Holder of three channel entries.
 */
public final class EntityGroup
{
    public ChannelState primary;
    public ChannelState secondary;
    public ChannelState tertiary;
}
