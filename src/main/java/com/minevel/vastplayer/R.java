package com.minevel.vastplayer;

public final class R {
	private R() {
	}

	public static final class bool {
		public static final int isTablet = 2130968581;

		private bool() {
		}
	}

	public static final class drawable {
		public static final int back = 2131165275;
		public static final int forward = 2131165309;
		public static final int loading = 2131165330;
		public static final int loading0 = 2131165331;
		public static final int loading1 = 2131165332;
		public static final int loading2 = 2131165333;
		public static final int loading3 = 2131165334;
		public static final int loading4 = 2131165335;
		public static final int loading5 = 2131165336;
		public static final int loading6 = 2131165337;
		public static final int loading7 = 2131165338;
		public static final int pause = 2131165387;
		public static final int play = 2131165389;
		public static final int veeplay_fullscreen = 2131165410;
		public static final int veeplay_refresh = 2131165411;
		public static final int veeplay_share = 2131165412;
		public static final int veeplay_skip = 2131165413;

		private drawable() {
		}
	}

	public static final class id {
		public static final int back = 2131296319;
		public static final int browser = 2131296324;
		public static final int controlsoverlay = 2131296345;
		public static final int forward = 2131296375;
		public static final int refresh = 2131296492;
		public static final int share = 2131296519;
		public static final int skipbutton = 2131296525;
		public static final int title = 2131296573;
		public static final int webView = 2131296602;
		public static final int youtubeoverlay = 2131296610;

		private id() {
		}
	}

	public static final class layout {
		public static final int webbrowser = 2131427424;

		private layout() {
		}
	}

	public static final class menu {
		public static final int share = 2131492864;

		private menu() {
		}
	}

	public static final class raw {
		public static final int mraid = 2131623937;

		private raw() {
		}
	}

	public static final class string {
		public static final int app_name = 2131689508;

		private string() {
		}
	}
}
