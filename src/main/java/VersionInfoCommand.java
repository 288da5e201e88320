public final class VersionInfoCommand extends ListWidget {
   public VersionInfoCommand() {
      super(14, 1146915);
   }

   public final void refreshButtons() {
      super.refreshButtons();
      ShortString text = new ShortString('\u0000');
      ObjectGraphReader reader = this.script;
      text.concat((ShortString)reader.getObjectAt(7));
      ShortString dot = new ShortString(ValueTracker.encodeString("."));
      ShortString version = new ShortString((byte)1);
      version.concat(dot);
      version.concat(new ShortString((byte)28));
      version.concat(dot);
      version.concat(new ShortString());
      ShortString expected = new ShortString(version);
      // Marks the version when the installed one differs from the built-in one.
      if (!new ShortString(GameScene3.readAppProperty(ValueTracker.encodeString("MIDlet-Version"))).contentEquals(expected)) {
         expected.concat(ValueTracker.encodeString("-Error"));
      }

      text.concat(new ShortString(expected));
      text.concat((ShortString)reader.getObjectAt(8));
      ScaledBounds.layoutSingle(this.model, text);
   }
}
