package cn.gardario.ishuoshuo.model;

/**
 * A phone number as shown on the screen, with its attribution (carrier and area).
 */
public class PhoneNumberInfo extends cn.gardario.vui.modes.PhoneNumberInfo {
}
