// يمثل سلسلة نصية مخزنة داخل مصفوفة بايتات
public final class PackedString {
	// مصدر البيانات (حزمة البايتات)
	public byte[] data;
	
	// موضع البداية في المصفوفة
	public int offset;
	
	// طول السلسلة بعدد الحروف
	public short length;
	
	// الأعلام: إذا كانت البتات السبع الدنيا صفرًا فكل حرف بايتان، وإلا فبايت واحد
	public byte flags;

	// يحوّل البيانات إلى كائن String
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		byte b;
		
		for (int i = 0; i < length; i++) {
			short w;
			
			// حرف من بايتين (الأعلى أولًا) أو من بايت واحد حسب الأعلام
			if ((flags & 127) == 0) {
				b = data[offset + (i << 1)];
				w = (short) ((b & 0xFF) << 8 | 
							data[offset + (i << 1) + 1] & 0xFF);
			} else {
				w = (short) (data[offset + i] & 0xFF);
			}
			
			// في وضع البايت الواحد تُترجم الحروف فوق 127 عبر جدول الحروف
			char c;
			if (w > 127 && (flags & 127) != 0) {
				c = (char) TileLoader.charMap[w - 128];
			} else {
				c = (char) w;
			}
			
			sb.append(c);
		}
		
		return sb.toString();
	}
}
