package top.zibin.luban;

/**
 * Part of the Luban stand-in (see Luban): names the compressed file from the source path.
 */
public interface OnRenameListener {
    String rename(String filePath);
}
