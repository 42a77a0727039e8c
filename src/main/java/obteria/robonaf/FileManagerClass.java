package obteria.robonaf;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Keeps the user's files (saved phrases and their list of names) in the app's private files dir
public class FileManagerClass {

    private File dir;

    public FileManagerClass(Context context) {
        dir = context.getFilesDir();
    }
    // Create an empty file if there is none
    public boolean createTheFile(String fileName) {
        File file = new File(dir, fileName);
        try {
            file.createNewFile();
        } catch (IOException e) { }
        return file.isFile();
    }
    // The stored object, or null for a missing or empty file
    public Object readFromFile(String fileName) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, fileName)));
            Object data = in.readObject();
            in.close();
            return data;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
    // Replace the content of the file
    public boolean writeToFile(String fileName, Object data) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            out.writeObject(data);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    public boolean deleteTheFile(String fileName) {
        return new File(dir, fileName).delete();
    }
}
