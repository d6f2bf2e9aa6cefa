package io.github.welbetix.updatesmanagerextendedmod;

public final class R {
    private R() {}

    public static final class anim {
        public static int fade_in=0x7f01001c;

        private anim() {}
    }

    public static final class color {
        public static int buttons_icons_color=0x7f050029;
        public static int ic_launcher_background=0x7f050060;
        public static int splash_background=0x7f0502ff;
        public static int splash_text=0x7f050300;

        private color() {}
    }

    public static final class drawable {
        public static int back_button=0x7f070080;
        public static int back_button_background=0x7f070081;
        public static int back_button_icon=0x7f070082;
        public static int drag_overlay=0x7f070090;
        public static int fastscroll_thumb=0x7f070091;
        public static int fastscroll_track=0x7f070092;
        public static int green_check_icon=0x7f070093;
        public static int ic_delete=0x7f07009d;
        public static int ic_launcher_background=0x7f07009f;
        public static int ic_launcher_foreground=0x7f0700a0;
        public static int ic_pencil=0x7f0700a8;
        public static int ic_profile_clone=0x7f0700a9;
        public static int ic_profile_lock=0x7f0700aa;
        public static int ic_profile_person=0x7f0700ab;
        public static int ic_profile_work=0x7f0700ac;
        public static int info_icon=0x7f0700af;
        public static int red_cross_icon=0x7f0700f8;
        public static int status_panel_background_green=0x7f0700f9;
        public static int status_panel_background_red=0x7f0700fa;
        public static int status_panel_background_yellow=0x7f0700fb;
        public static int yellow_exclamation_mark_icon=0x7f0700ff;

        private drawable() {}
    }

    public static final class id {
        public static int actionShowSystemApps=0x7f080032;
        public static int actionSortToggledFirst=0x7f080033;
        public static int activityAbout=0x7f080047;
        public static int activityAppSelection=0x7f080048;
        public static int activityGroupSelection=0x7f080049;
        public static int activityInstallationSourceSelection=0x7f08004a;
        public static int activityMain=0x7f08004b;
        public static int activitySplash=0x7f08004c;
        public static int appBarLayout=0x7f080058;
        public static int button15Min=0x7f08006b;
        public static int button30Min=0x7f08006c;
        public static int button45Min=0x7f08006d;
        public static int button60Min=0x7f08006e;
        public static int buttonAbout=0x7f08006f;
        public static int buttonCancel=0x7f080070;
        public static int buttonDelete=0x7f080071;
        public static int buttonExportSettings=0x7f080072;
        public static int buttonImportSettings=0x7f080073;
        public static int buttonOk=0x7f080074;
        public static int buttonPermanently=0x7f080076;
        public static int buttonRename=0x7f080077;
        public static int buttonSelectBlacklistedApps=0x7f080078;
        public static int buttonSelectInstallationSources=0x7f080079;
        public static int constraintLayout=0x7f080093;
        public static int dialogAddGroup=0x7f0800ad;
        public static int dialogLoading=0x7f0800ae;
        public static int dialogRemoveGroup=0x7f0800af;
        public static int dialogRenameGroup=0x7f0800b0;
        public static int editTextGroupName=0x7f0800c7;
        public static int fabAdd=0x7f0800d4;
        public static int imageViewAppIcon=0x7f0800fb;
        public static int imageViewStatusPanelSymbol=0x7f0800fc;
        public static int layoutImportExport=0x7f08010a;
        public static int layoutStatusPanel=0x7f08010b;
        public static int llCard=0x7f080114;
        public static int llIsBa=0x7f080115;
        public static int llOkCancel=0x7f080116;
        public static int llRenameDelete=0x7f080117;
        public static int materialDivider1=0x7f08011d;
        public static int materialDivider2=0x7f08011e;
        public static int mobvStatusPanelBackground=0x7f080137;
        public static int mobvSwitchBlockAll=0x7f080138;
        public static int mobvSwitchEnableGroup=0x7f080139;
        public static int mobvSwitchEnableModule=0x7f08013a;
        public static int profileBadges=0x7f080190;
        public static int progressBar=0x7f080191;
        public static int recyclerView=0x7f080197;
        public static int scrollView=0x7f0801a8;
        public static int searchView=0x7f0801aa;
        public static int statusPanel=0x7f0801d9;
        public static int switchBlockAll=0x7f0801df;
        public static int switchEnableModule=0x7f0801e0;
        public static int switchToggle=0x7f0801e1;
        public static int textAppTitle=0x7f0801f2;
        public static int textViewAboutPart1=0x7f0801f8;
        public static int textViewAboutPart2=0x7f0801f9;
        public static int textViewAboutPart3=0x7f0801fa;
        public static int textViewAboutPart4=0x7f0801fb;
        public static int textViewAboutPart5=0x7f0801fc;
        public static int textViewAppName=0x7f0801fd;
        public static int textViewAppStatus=0x7f0801fe;
        public static int textViewBlockAll=0x7f0801ff;
        public static int textViewEnableModuke=0x7f080200;
        public static int textViewGroupName=0x7f080201;
        public static int textViewGroupStatus=0x7f080202;
        public static int textViewMessage=0x7f080203;
        public static int textViewModAuthor=0x7f080204;
        public static int textViewModProject=0x7f080205;
        public static int textViewPackageName=0x7f080206;
        public static int textViewPleaseWait=0x7f080207;
        public static int textViewTitle=0x7f080208;
        public static int toggleSwitch=0x7f080217;
        public static int toolbar=0x7f080218;
        public static int videoView=0x7f08022d;
        public static int viewScrollbarProtector=0x7f08022e;

        private id() {}
    }

    public static final class layout {
        public static int activity_about=0x7f0b001c;
        public static int activity_app_selection=0x7f0b001d;
        public static int activity_group_selection=0x7f0b001e;
        public static int activity_installation_source_selection=0x7f0b001f;
        public static int activity_main=0x7f0b0020;
        public static int activity_splash=0x7f0b0021;
        public static int dialog_add_group=0x7f0b0032;
        public static int dialog_disable=0x7f0b0033;
        public static int dialog_loading=0x7f0b0034;
        public static int dialog_remove_group=0x7f0b0035;
        public static int dialog_rename_group=0x7f0b0036;
        public static int dialog_welcome=0x7f0b0037;
        public static int item_app=0x7f0b003a;
        public static int item_group=0x7f0b003b;
        public static int item_installation_source=0x7f0b003c;
        public static int panel_status=0x7f0b0076;

        private layout() {}
    }

    public static final class menu {
        public static int menu_app_selection=0x7f0d0000;
        public static int menu_installation_source_selection=0x7f0d0001;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_foreground=0x7f0e0001;
        public static int ic_launcher_round=0x7f0e0002;

        private mipmap() {}
    }

    public static final class raw {
        public static int start_animation_dark=0x7f100000;
        public static int start_animation_light=0x7f100001;

        private raw() {}
    }

    public static final class string {
        public static int about_app=0x7f11001b;
        public static int about_app_part_1=0x7f11001c;
        public static int about_app_part_2=0x7f11001d;
        public static int about_app_part_4=0x7f11001e;
        public static int about_app_part_5=0x7f11001f;
        public static int about_mod_author=0x7f110020;
        public static int about_mod_project_url=0x7f110021;
        public static int add_group_text=0x7f110022;
        public static int add_group_title=0x7f110023;
        public static int app_name=0x7f110025;
        public static int app_status_disabled_for_groups=0x7f110026;
        public static int app_status_loaded_disabled=0x7f110027;
        public static int app_status_loaded_enabled=0x7f110028;
        public static int app_status_not_loaded=0x7f110029;
        public static int app_status_not_running=0x7f11002a;
        public static int app_status_paused=0x7f11002b;
        public static int app_status_reloading=0x7f11002c;
        public static int app_status_unknown=0x7f11002d;
        public static int app_status_waiting_for_reboot=0x7f11002e;
        public static int block_from_all=0x7f110030;
        public static int blocked_first=0x7f110031;
        public static int cancel=0x7f11003f;
        public static int default_group_name=0x7f110044;
        public static int disable_group=0x7f110045;
        public static int disable_module=0x7f110046;
        public static int enable_module=0x7f110047;
        public static int error_exporting_preferences=0x7f110049;
        public static int error_importing_preferences=0x7f11004b;
        public static int export_settings=0x7f11004c;
        public static int fifteen_min=0x7f110050;
        public static int filter_apps=0x7f110051;
        public static int forty_five_min=0x7f110052;
        public static int group_status_disabled=0x7f110053;
        public static int group_status_enabled=0x7f110054;
        public static int group_status_paused=0x7f110055;
        public static int import_settings=0x7f110058;
        public static int info_always_reboot_after_update=0x7f110059;
        public static int module_description=0x7f110081;
        public static int not_a_valid_preferences_file=0x7f1100c0;
        public static int ok=0x7f1100c1;
        public static int please_wait=0x7f1100c7;
        public static int preferences_successfully_exported=0x7f1100c8;
        public static int preferences_successfully_imported=0x7f1100c9;
        public static int profile_both=0x7f1100ca;
        public static int profile_clone=0x7f1100cb;
        public static int profile_current=0x7f1100cc;
        public static int profile_main=0x7f1100cd;
        public static int profile_other=0x7f1100ce;
        public static int profile_private=0x7f1100cf;
        public static int profile_query_continue=0x7f1100d0;
        public static int profile_query_partial=0x7f1100d1;
        public static int profile_query_retry=0x7f1100d2;
        public static int profile_query_title=0x7f1100d3;
        public static int profile_work=0x7f1100d4;
        public static int remove_group_text_1=0x7f1100d5;
        public static int remove_group_text_2=0x7f1100d6;
        public static int remove_group_title=0x7f1100d7;
        public static int rename_group_title=0x7f1100d8;
        public static int saved_package_unavailable=0x7f1100d9;
        public static int select_blacklisted_apps=0x7f1100de;
        public static int select_groups=0x7f1100df;
        public static int select_installation_sources=0x7f1100e0;
        public static int show_system_apps=0x7f1100e1;
        public static int sixty_min=0x7f1100e4;
        public static int thirty_min=0x7f1100e6;
        public static int until_enabled_manually=0x7f1100e7;
        public static int welcome_message_title=0x7f1100e8;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_UpdatesManagerExtended=0x7f120078;
        public static int Shape_LeftButton=0x7f120156;
        public static int Shape_RightButton=0x7f120157;
        public static int Theme_MyApp=0x7f120277;
        public static int Theme_UpdatesManagerExtended=0x7f120278;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules=0x7f140000;
        public static int data_extraction_rules=0x7f140001;

        private xml() {}
    }
}
