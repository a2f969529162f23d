/*
 * Holds shared constant tables: two empty arrays, six help-page drawables with six int values
 * beside them, and three lists of candidate mount paths for the emulated store, SD cards and USB
 * drives. PrefsHelper implements this interface, so the constants are reachable through it as
 * well.
 */
package com.fennolor.cleanerboosterapp.filemanager.util;

import com.fennolor.cleanerboosterapp.R;

public interface ClipboardActions {
    public static final String[] UNUSED_STRING_ARRAY = new String[0];
    public static final int[] UNUSED_INT_ARRAY_A = new int[0];
    /**
     * Six entries, the same count as HELP_PAGE_COLORS.
     */
    public static final int[] HELP_PAGE_IMAGES = {R.drawable.help_page_1, R.drawable.help_page_2, R.drawable.help_page_3, R.drawable.help_page_4, R.drawable.help_page_5, R.drawable.help_page_6};
    public static final int[] HELP_PAGE_COLORS = {0xFF3949AB, 0xFF00897B, 0xFF8E24AA, 0xFFF4511E, 0xFF6D4C41, 0xFF1E88E5};
    /**
     * Each mount point is listed in several letter-case spellings; String comparison is
     * case-sensitive, so only a spelling present here can match.
     */
    public static final String[] EMULATED_PATHS = {"/storage/emulated/0", "/storage/Emulated/0", "/storage/sdcard0", "/storage/sdCard0", "/storage/SdCard0", "/mnt/sdcard0", "/mnt/sdCard0", "/mnt/SdCard0"};
    public static final String[] SD_CARD_PATHS = {"/storage/extSdCard", "/storage/extsdcard", "/storage/ExtSdCard", "/storage/sdcard1", "/storage/sdCard1", "/storage/SdCard1", "/storage/sdcard", "/storage/sdCard", "/storage/SdCard", "/mnt/extSdCard", "/mnt/extsdcard", "/mnt/ExtSdCard", "/mnt/sdcard1", "/mnt/sdCard1", "/mnt/SdCard1", "/mnt/external_sd", "/mnt/external_Sd", "/mnt/External_Sd", "/mnt/sdcard", "/mnt/sdCard", "/mnt/SdCard"};
    /**
     * Besides /storage and /mnt, this list also covers paths under /mnt/media_rw and /sdcard.
     */
    public static final String[] USB_PATHS = {"/storage/usbdisk", "/storage/usbDisk", "/storage/UsbDisk", "/storage/usbDriveA", "/storage/UsbDriveA", "/storage/usbdriveA", "/storage/usbdrivea", "/storage/usbotg", "/storage/usbOtg", "/storage/UsbOtg", "/storage/usbcard1", "/storage/usbCard1", "/storage/UsbCard1", "/mnt/usbdisk", "/mnt/usbDisk", "/mnt/UsbDisk", "/mnt/usb_storage", "/mnt/usb_Storage", "/mnt/Usb_Storage", "/mnt/media_rw/usbdisk", "/mnt/media_rw/usbDisk", "/mnt/media_rw/UsbDisk", "/sdcard/usbStorage", "/sdcard/usbstorage", "/sdcard/UsbStorage"};
}
