/*
 * Deletes cached template data under the app's external template directory, either one id's
 * subfolder or the whole folder, through one shared depth-first recursive delete.
 */
package cutout;

import com.syridor.common.ApplicationHolder;
import com.syridor.common.StorageUtil;

import java.io.File;

/**
 * @Desc: 存放模版工具类
 * */
public class TemplateFiles {

    //清除模版folder下指定id的缓存数据
    public static void clearTemplate(int id) {
        // For id 7 the path ends in template/7/, and the boolean from the delete is ignored, so
        // callers cannot tell whether it worked.
        String cutoutRootPath = StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(), "template") + File.separator + id + File.separator;
        File file = new File(cutoutRootPath);
        deleteRecursively(file);
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * The first failure stops the walk and returns false, leaving later entries in place.
     */
    private static boolean deleteRecursively(File dirOrFile) {
        if(dirOrFile == null) {
            return false;
        }
        if (dirOrFile.isDirectory()) {
            String[] children = dirOrFile.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dirOrFile, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dirOrFile.delete();
    }

    public static boolean clearAllTemplates() {
        // This removes the template root itself as well as its contents.
        String cutoutRootPath = StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(), "template") + File.separator;
        File file = new File(cutoutRootPath);
        return deleteRecursively(file);
    }
}
