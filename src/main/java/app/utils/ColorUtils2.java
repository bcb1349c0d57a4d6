/*
 * Blends two ARGB colours channel by channel.
 */
package app.utils;

public class ColorUtils2 {

    /**
     * 整合两种指定颜色，根据指定比例返回一种新的颜色.
     *
     * @param ratio      结束颜色所占的比例
     * @param startColor 开始颜色
     * @param endColor   结束颜色
     * @return 一种新的颜色
     */
    public static int blendColors(float ratio, int startColor, int endColor) {
        int startAlpha = (startColor >> 24) & 0xFF;
        int startRed = (startColor >> 16) & 0xFF;
        int startGreen = (startColor >> 8) & 0xFF;
        int startBlue = startColor & 0xFF;

        int endAlpha = (endColor >> 24) & 0xFF;
        int endRed = (endColor >> 16) & 0xFF;
        int endGreen = (endColor >> 8) & 0xFF;
        int endBlue = endColor & 0xFF;

        // Each channel moves the ratio part of the way from start to end, and the int cast
        // truncates the result: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF gives red 0 + (int)127.5 =
        // 127, so the result is 0xFF7F7F7F. The ratio must stay in 0..1, or a channel leaves
        // 0..255 and spills into its neighbour's bits.
        return ((startAlpha + (int) (ratio * (endAlpha - startAlpha))) << 24)
                | ((startRed + (int) (ratio * (endRed - startRed))) << 16)
                | ((startGreen + (int) (ratio * (endGreen - startGreen))) << 8)
                | (startBlue + (int) (ratio * (endBlue - startBlue)));
    }
}
