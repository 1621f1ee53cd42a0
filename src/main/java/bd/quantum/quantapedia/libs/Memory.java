/*
 * Estimates an object's size as the byte length of its Java serialization, which adds stream
 * headers and class descriptors to the field data. Null gives -1, and a non-serializable object
 * makes writeObject throw an IOException.
 */
package bd.quantum.quantapedia.libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Memory {
    public static final int sizeOf(Object object) throws IOException {
        if (object == null) return -1;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        objectOutputStream.flush();
        objectOutputStream.close();

        byte[] byteData = byteArrayOutputStream.toByteArray();
        return byteData == null ? 0 : byteData.length;
    }
}
