package com.vallarix.volvo;

public final class R {

	public static final class attr {
	}

	public static final class color {
		public static final int button_white_cover = 2130968576;
		public static final int dark_red = 2130968577;
		public static final int transparent = 2130968578;
	}

	public static final class drawable {
		public static final int background = 2130837504;
		public static final int blue_button = 2130837505;
		public static final int button_cover = 2130837506;
		public static final int button_focused = 2130837507;
		public static final int button_normal = 2130837508;
		public static final int button_pressed = 2130837509;
		public static final int enter_to_win = 2130837510;
		public static final int enter_to_win_button = 2130837511;
		public static final int enter_to_win_button_drawable = 2130837512;
		public static final int enter_to_win_button_selected = 2130837513;
		public static final int help_button = 2130837514;
		public static final int help_button_drawable = 2130837515;
		public static final int help_button_selected = 2130837516;
		public static final int how_to_play = 2130837517;
		public static final int icon = 2130837518;
		public static final int play_again_button = 2130837519;
		public static final int play_again_button_drawable = 2130837520;
		public static final int play_again_button_selected = 2130837521;
		public static final int progress = 2130837522;
		public static final int progress_bar_drawable = 2130837523;
		public static final int race_warriors_bg = 2130837524;
		public static final int return_button = 2130837525;
		public static final int return_button_drawable = 2130837526;
		public static final int return_button_selected = 2130837527;
		public static final int scores_table = 2130837528;
		public static final int scores_table_bg = 2130837529;
		public static final int spinner_red = 2130837530;
		public static final int start_game_btn = 2130837531;
		public static final int start_game_button = 2130837532;
		public static final int start_game_button_drawable = 2130837533;
		public static final int start_game_button_selected = 2130837534;
		public static final int submit_btn = 2130837535;
		public static final int submit_button_drawable = 2130837536;
		public static final int submit_button_selected = 2130837537;
		public static final int submit_score_button = 2130837538;
		public static final int submit_score_button_drawable = 2130837539;
		public static final int submit_score_button_selected = 2130837540;
		public static final int thank_you_text = 2130837541;
		public static final int title_congratulations = 2130837542;
	}

	public static final class id {
		public static final int ImageView01 = 2131165188;
		public static final int LinearLayout01 = 2131165187;
		public static final int LinearLayout02 = 2131165192;
		public static final int TextView02 = 2131165198;
		public static final int TextView03 = 2131165199;
		public static final int TextView04 = 2131165202;
		public static final int button_play_again = 2131165205;
		public static final int button_return = 2131165184;
		public static final int button_submit = 2131165193;
		public static final int button_thank_start_game = 2131165200;
		public static final int buttons_layout = 2131165204;
		public static final int cb_news = 2131165191;
		public static final int content_layout = 2131165201;
		public static final int edit_email = 2131165190;
		public static final int edit_username = 2131165189;
		public static final int helpButton = 2131165186;
		public static final int image = 2131165195;
		public static final int layout_root = 2131165194;
		public static final int row_0_layout = 2131165207;
		public static final int row_0_rank = 2131165208;
		public static final int row_0_score = 2131165209;
		public static final int row_1_layout = 2131165210;
		public static final int row_1_rank = 2131165211;
		public static final int row_1_score = 2131165212;
		public static final int row_2_layout = 2131165213;
		public static final int row_2_rank = 2131165214;
		public static final int row_2_score = 2131165215;
		public static final int row_3_layout = 2131165216;
		public static final int row_3_rank = 2131165217;
		public static final int row_3_score = 2131165218;
		public static final int row_4_layout = 2131165219;
		public static final int row_4_rank = 2131165220;
		public static final int row_4_score = 2131165221;
		public static final int scores_layout = 2131165206;
		public static final int startGame = 2131165185;
		public static final int text = 2131165196;
		public static final int text_thank_email = 2131165197;
		public static final int text_time_score = 2131165203;
	}

	public static final class layout {
		public static final int game = 2130903040;
		public static final int help = 2130903041;
		public static final int how_to_play = 2130903042;
		public static final int main = 2130903043;
		public static final int new_game = 2130903044;
		public static final int progress_bar = 2130903045;
		public static final int thank_you = 2130903046;
		public static final int thank_you_after_score = 2130903047;
		public static final int win_game = 2130903048;
	}

	public static final class string {
		public static final int app_name = 2131034112;
	}

	public static final class style {
		public static final int CustomDialogTheme = 2131099648;
	}
}
