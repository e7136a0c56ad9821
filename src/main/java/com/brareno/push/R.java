package com.brareno.push;

public final class R {
	private R(){}

	public static final class drawable {
		public static final int gcm_notification_icon = 0x7f06008c;
		public static final int gcm_notification_large_icon = 0x7f06008d;

		private drawable(){}
	}

	public static final class raw {
		public static final int gcm_notification_sound=0x7f0d0000;

		private raw(){}
	}
}
