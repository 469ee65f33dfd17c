package me.drakeet.uiview;

public final class R {
	public static final class attr {
		public static final int alpha_pressed=0x7F040029;
		public static final int color_pressed=0x7F040064;
		public static final int color_unpressed=0x7F040065;
		public static final int radius=0x7F040186;
		public static final int ripple_alpha=0x7F04018C;
		public static final int ripple_color=0x7F04018D;
		public static final int ripple_duration=0x7F04018E;
		public static final int shape_type=0x7F0401A3;
	}
	public static final class color {
		public static final int color_pressed=0x7F060030;
		public static final int ripple_color=0x7F0600E7;
		public static final int transparent=0x7F0600FB;
	}
	public static final class dimen {
		public static final int ui_radius=0x7F07027B;
	}
	public static final class id {
		public static final int rectangle=0x7F09039C;
		public static final int round=0x7F0903B6;
	}
	public static final class string {
		public static final int app_name=0x7F0E0065;
	}
	public static final class style {
		public static final int uibutton=0x7F0F023D;
	}
	public static final class styleable {
		public static final int[] UIButton;
		public static final int UIButton_alpha_pressed=0x0;
		public static final int UIButton_color_pressed=0x1;
		public static final int UIButton_color_unpressed=0x2;
		public static final int UIButton_radius=0x3;
		public static final int UIButton_ripple_alpha=0x4;
		public static final int UIButton_ripple_color=0x5;
		public static final int UIButton_ripple_duration=0x6;
		public static final int UIButton_shape_type=0x7;
		static {
			UIButton = new int[] {
				0x7F040029, 0x7F040064, 0x7F040065, 0x7F040186,
				0x7F04018C, 0x7F04018D, 0x7F04018E, 0x7F0401A3
			};
		}
	}
}
