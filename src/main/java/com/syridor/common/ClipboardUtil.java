/*
 * Wraps the system ClipboardManager to put plain text on the primary clip, blank it, or read its
 * first item as text. Each method looks the service up from the given Context and catches and
 * prints exceptions instead of throwing. A null Context makes each method a no-op.
 */
package com.syridor.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {

    /**
     * 复制数据到粘贴板
     */
    public static boolean copyToClipboard(Context ctx, CharSequence data) {
        // Null or empty text is refused up front and reported as false, so an empty string cannot
        // clear the clipboard here; clearClipboard does that.
        if (ctx == null || TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clip = ClipData.newPlainText(null, data);
                clipboardManager.setPrimaryClip(clip);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清空粘贴板
     */
    public static void clearClipboard(Context ctx) {
        if (ctx == null) {
            return;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // Clears by replacing the primary clip with an empty plain-text clip.
                ClipData clip = ClipData.newPlainText(null, "");
                clipboardManager.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CharSequence getClipboardText(Context ctx) {
        if (ctx != null) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) ctx
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboardManager != null) {
                    ClipData clipData = clipboardManager.getPrimaryClip();

                    if (clipData != null && clipData.getItemCount() > 0) {
                        // Only the first item is read; coerceToText turns non-text items such as
                        // URIs or intents into text.
                        CharSequence charSequence = clipData.getItemAt(0).coerceToText(ctx);
                        return charSequence;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
