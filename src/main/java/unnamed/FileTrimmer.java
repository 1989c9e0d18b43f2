package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileTrimmer {
   private static final FilenameFilter ACCEPT_ALL = new FilenameFilter() {
      @Override
      public boolean accept(File file, String s) {
         return true;
      }
   };

   /**
    * Deletes files in comparator order until at most deleteUntilCapacity remain.
    */
   static int trimFiles(File directory, int deleteUntilCapacity, Comparator<File> comparator) {
      return trimFilesWithFilter(directory, ACCEPT_ALL, deleteUntilCapacity, comparator);
   }

   /**
    * At most deleteUntilCapacity files are kept. For example, 10 files with a limit of 4 deletes
    * the first 6 in sorted order and returns 4. The count assumes every delete() succeeded. An
    * unreadable directory returns 0.
    */
   static int trimFilesWithFilter(File directory, FilenameFilter filter, int deleteUntilCapacity, Comparator<File> comparator) {
      File[] fileCount = directory.listFiles(filter);
      if(fileCount == null) {
         return 0;
      } else {
         int files = fileCount.length;
         Arrays.sort(fileCount, comparator);

         for(File file : fileCount) {
            if(files <= deleteUntilCapacity) {
               break;
            }

            file.delete();
            --files;
         }

         return files;
      }
   }
}
