package net.simonvt.durationpicker;

public final class R {
  public static final class attr {
    public static int durationPickerStyle=0x7f0100b5;
    public static int internalLayout=0x7f0100b2;
    public static int internalMaxHeight=0x7f0100af;
    public static int internalMaxWidth=0x7f0100b1;
    public static int internalMinHeight=0x7f0100ae;
    public static int internalMinWidth=0x7f0100b0;
    public static int numberPickerStyle=0x7f0100a9;
    public static int selectionDivider=0x7f0100ab;
    public static int selectionDividerHeight=0x7f0100ac;
    public static int selectionDividersDistance=0x7f0100ad;
    public static int solidColor=0x7f0100aa;
    public static int virtualButtonPressedDrawable=0x7f0100b3;
  }
  public static final class color {
    public static int transparent=0x7f08002b;
  }
  public static final class drawable {
    public static int item_background_holo_dark=0x7f0200b2;
    public static int item_background_holo_light=0x7f0200b3;
    public static int list_focused_holo=0x7f0200b8;
    public static int list_longpressed_holo=0x7f0200b9;
    public static int list_pressed_holo_dark=0x7f0200ba;
    public static int list_pressed_holo_light=0x7f0200bb;
    public static int list_selector_background_transition_holo_dark=0x7f0200bc;
    public static int list_selector_background_transition_holo_light=0x7f0200bd;
    public static int list_selector_disabled_holo_dark=0x7f0200be;
    public static int list_selector_disabled_holo_light=0x7f0200bf;
    public static int np_numberpicker_selection_divider=0x7f0200d4;
  }
  public static final class id {
    public static int divider=0x7f090099;
    public static int durationPicker=0x7f090097;
    public static int hour=0x7f090098;
    public static int minute=0x7f09009a;
    public static int np__decrement=0x7f09002f;
    public static int np__increment=0x7f09002e;
    public static int np__numberpicker_input=0x7f0900ed;
  }
  public static final class layout {
    public static int activity_samples=0x7f03001a;
    public static int duration_picker_dialog=0x7f03002a;
    public static int duration_picker_holo=0x7f03002b;
    public static int number_picker_with_selector_wheel=0x7f03004c;
  }
  public static final class string {
    public static int cancel=0x7f070031;
    public static int date_picker_dialog_title=0x7f07002e;
    public static int date_time_done=0x7f070030;
    public static int date_time_set=0x7f07002f;
    public static int duration_picker_dialog_title=0x7f070039;
    public static int time_picker_decrement_hour_button=0x7f070035;
    public static int time_picker_decrement_minute_button=0x7f070033;
    public static int time_picker_decrement_set_am_button=0x7f070037;
    public static int time_picker_dialog_title=0x7f07002d;
    public static int time_picker_increment_hour_button=0x7f070034;
    public static int time_picker_increment_minute_button=0x7f070032;
    public static int time_picker_increment_set_pm_button=0x7f070036;
    public static int time_picker_separator=0x7f070038;
  }
  public static final class style {
    public static int NPWidget=0x7f0b0088;
    public static int NPWidget_Holo_Light_NumberPicker=0x7f0b008b;
    public static int NPWidget_Holo_NumberPicker=0x7f0b008a;
    public static int NPWidget_NumberPicker=0x7f0b0089;
    public static int Theme_Dialog_Alert=0x7f0b008c;
  }
  public static final class styleable {
    public static final int[] NumberPicker={
      0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad,
      0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1,
      0x7f0100b2, 0x7f0100b3
    };
    public static int NumberPicker_internalLayout=8;
    public static int NumberPicker_internalMaxHeight=5;
    public static int NumberPicker_internalMaxWidth=7;
    public static int NumberPicker_internalMinHeight=4;
    public static int NumberPicker_internalMinWidth=6;
    public static int NumberPicker_selectionDivider=1;
    public static int NumberPicker_selectionDividerHeight=2;
    public static int NumberPicker_selectionDividersDistance=3;
    public static int NumberPicker_solidColor=0;
    public static int NumberPicker_virtualButtonPressedDrawable=9;
  }
}
