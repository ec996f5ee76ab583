package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.data.GifFaceData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The face (emoticon) sets of one account: the list read from the server (m1_gif_face_list) is kept
 * in a file beside the face images (picPath), so the face bar and the message text find them
 * without a request. The face map is keyed by the code in "[code]", the face's image_name without
 * its extension.
 */
public class FaceManager {
    private static FaceManager current;

    public final String account;
    /** 表情图片所在目录 */
    public final String picPath = FaceUtils.FACE_DIR;
    private ArrayList<GifFaceData> groups;

    private FaceManager(String account) {
        this.account = account;
    }

    /** The faces of that account; it becomes the current one. */
    public static synchronized FaceManager getInstance(String account) {
        if (current == null || !current.account.equals(account)) {
            current = new FaceManager(account);
        }
        return current;
    }

    public static FaceManager getCurrent() {
        return current;
    }

    private File listFile() {
        return new File(picPath, "faces_" + account + ".dat");
    }

    public synchronized ArrayList<GifFaceData> getFaceGroups() {
        if (groups == null) {
            groups = new ArrayList<GifFaceData>();
            File file = listFile();
            if (file.exists()) {
                try (FileInputStream fin = new FileInputStream(file);
                     ObjectInputStream in = new ObjectInputStream(fin)) {
                    groups = (ArrayList<GifFaceData>) in.readObject();
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }
        return groups;
    }

    synchronized void saveFaceGroups(ArrayList<GifFaceData> list) {
        groups = list;
        listFile().getParentFile().mkdirs();
        try (FileOutputStream fout = new FileOutputStream(listFile());
             ObjectOutputStream out = new ObjectOutputStream(fout)) {
            out.writeObject(list);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public HashMap<String, GifFaceData> getFaceMap() {
        HashMap<String, GifFaceData> map = new HashMap<String, GifFaceData>();
        for (GifFaceData group : getFaceGroups()) {
            for (GifFaceData face : group.subs) {
                int dot = face.image_name.indexOf('.');
                map.put(dot < 0 ? face.image_name : face.image_name.substring(0, dot), face);
            }
        }
        return map;
    }

    /** All sets of the list; they replace the saved sets of the current account. */
    public static ArrayList<GifFaceData> parseAllGifFaces(String json, String picPath) {
        ArrayList<GifFaceData> list = parseGifFaces(json, picPath, null);
        if (current != null) {
            current.saveFaceGroups(list);
        }
        return list;
    }

    /** The sets of the list; with a queryType, only the set of that class name. */
    public static ArrayList<GifFaceData> parseGifFaces(String json, String picPath, String queryType) {
        ArrayList<GifFaceData> list = new ArrayList<GifFaceData>();
        try {
            JSONArray sets = new JSONObject(json).optJSONArray("list");
            for (int i = 0; sets != null && i < sets.length(); i++) {
                JSONObject set = sets.getJSONObject(i);
                GifFaceData group = new GifFaceData();
                group.class_name = set.optString("class_name");
                if (queryType != null && !queryType.equals(group.class_name)) {
                    continue;
                }
                // the set's icon in the face bar's strip
                group.image_name = set.optString("image_name");
                group.extension_name = set.optString("extension_name");
                group.suburl = set.optString("suburl");
                JSONArray faces = set.optJSONArray("subs");
                for (int j = 0; faces != null && j < faces.length(); j++) {
                    JSONObject f = faces.getJSONObject(j);
                    GifFaceData face = new GifFaceData();
                    face.class_name = group.class_name;
                    face.image_name = f.optString("image_name");
                    face.extension_name = f.optString("extension_name");
                    face.suburl = f.optString("suburl");
                    face.des = f.optString("des");
                    group.subs.add(face);
                }
                list.add(group);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return list;
    }

    /** The face of that image name in the list; null when there is none. */
    public static GifFaceData parseGifFace(String json, String picPath, String imageName) {
        for (GifFaceData group : parseGifFaces(json, picPath, null)) {
            for (GifFaceData face : group.subs) {
                if (face.image_name.equals(imageName)) {
                    return face;
                }
            }
        }
        return null;
    }
}
