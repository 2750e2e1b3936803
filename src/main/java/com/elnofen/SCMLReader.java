/*
 * Builds the in-memory Data from SCML XML with libGDX's XmlReader. All of the reading happens in
 * the constructor, so getData has the result as soon as the reader exists. load reads every folder
 * before any entity, because loadKey looks up each object's file to take its default pivot.
 * Mainline keys and timelines are kept in file order, since refs name timelines and keys by their
 * position in these lists.
 */
package com.elnofen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads an SCML file: <spriter_data> holds <folder>s of <file>s and <entity>s of <animation>s,
 * each with a <mainline> of <key>s (holding <bone_ref>s and <object_ref>s) and <timeline>s of
 * <key>s (holding one <bone> or <object>). Attributes left out take the format's defaults: time 0,
 * spin 1, looping true, x, y and angle 0, scale 1, alpha 1, and the file's pivot, itself (0, 1).
 */
public class SCMLReader {

    protected Data data;

    public SCMLReader(InputStream stream) {
        data = load(stream);
    }

    public Data getData() {
        return data;
    }

    protected Data load(InputStream stream) {
        XmlReader reader = new XmlReader();
        XmlReader.Element root = reader.parse(stream);
        Data data = new Data();

        for (XmlReader.Element folderElement : root.getChildrenByName("folder")) {
            // Attributes such as id, timeline, key, length, folder and file are read with no
            // default, so a missing one makes getInt throw and the whole load fails.
            Folder folder = new Folder(folderElement.getInt("id"));
            for (XmlReader.Element fileElement : folderElement.getChildrenByName("file")) {
                // This pivot is the starting value for every object key that shows this file.
                Vector2 pivot = new Vector2(fileElement.getFloat("pivot_x", 0f), fileElement.getFloat("pivot_y", 1f));
                folder.files.add(new File(fileElement.getInt("id"), fileElement.get("name", ""), pivot));
            }
            data.folders.add(folder);
        }

        for (XmlReader.Element entityElement : root.getChildrenByName("entity")) {
            Entity entity = new Entity();
            for (XmlReader.Element animationElement : entityElement.getChildrenByName("animation")) {
                entity.animations.add(loadAnimation(animationElement, data));
            }
            data.entities.add(entity);
        }
        return data;
    }

    protected Animation loadAnimation(XmlReader.Element element, Data data) {
        // Player uses the looping flag both to wrap the time and to join a timeline's last key to
        // its first.
        Animation animation = new Animation(element.get("name"), element.getInt("length"), element.getBoolean("looping", true));

        for (XmlReader.Element keyElement : element.getChildByName("mainline").getChildrenByName("key")) {
            Mainline.Key key = new Mainline.Key(keyElement.getInt("time", 0));
            for (XmlReader.Element refElement : keyElement.getChildrenByName("bone_ref")) {
                key.boneRefs.add(loadRef(refElement));
            }
            for (XmlReader.Element refElement : keyElement.getChildrenByName("object_ref")) {
                key.objectRefs.add(loadRef(refElement));
            }
            // A stable sort, so objects with equal z stay in file order.
            Collections.sort(key.objectRefs, new Comparator<Mainline.Key.Ref>() {
                @Override
                public int compare(Mainline.Key.Ref a, Mainline.Key.Ref b) {
                    return Integer.compare(a.zIndex, b.zIndex);
                }
            });
            animation.mainline.keys.add(key);
        }

        for (XmlReader.Element timelineElement : element.getChildrenByName("timeline")) {
            Timeline timeline = new Timeline();
            for (XmlReader.Element keyElement : timelineElement.getChildrenByName("key")) {
                timeline.keys.add(loadKey(keyElement, data));
            }
            animation.timelines.add(timeline);
        }
        return animation;
    }

    protected Mainline.Key.Ref loadRef(XmlReader.Element element) {
        // A missing parent gives -1, the value Player checks for before placing a ref through a
        // bone.
        return new Mainline.Key.Ref(element.getInt("parent", -1), element.getInt("timeline"), element.getInt("key"),
                element.getInt("z_index", 0));
    }

    protected Timeline.Key loadKey(XmlReader.Element element, Data data) {
        Timeline.Key key = new Timeline.Key(element.getInt("time", 0), element.getInt("spin", 1),
                element.get("curve_type", "linear").equals("instant"));

        XmlReader.Element boneElement = element.getChildByName("bone");
        // A key may carry a bone, an object, both or neither; whichever is absent is not assigned
        // here.
        if (boneElement != null) {
            key.bone = new Timeline.Key.Bone();
            loadSpatial(boneElement, key.bone);
        }

        XmlReader.Element objectElement = element.getChildByName("object");
        if (objectElement != null) {
            Timeline.Key.Object object = new Timeline.Key.Object();
            // loadSpatial takes a Bone and is handed the object, so x, y, angle and scale are read
            // the same way for both.
            loadSpatial(objectElement, object);
            object.ref = new FileReference(objectElement.getInt("folder"), objectElement.getInt("file"));
            // The object's own pivot_x and pivot_y override the file's pivot one axis at a time,
            // so giving only pivot_x keeps the file's y.
            object.pivot.set(data.getFile(object.ref).pivot);
            object.pivot.x = objectElement.getFloat("pivot_x", object.pivot.x);
            object.pivot.y = objectElement.getFloat("pivot_y", object.pivot.y);
            object.alpha = objectElement.getFloat("a", 1f);
            key.object = object;
        }
        return key;
    }

    protected void loadSpatial(XmlReader.Element element, Timeline.Key.Bone bone) {
        bone.position.set(element.getFloat("x", 0f), element.getFloat("y", 0f));
        bone.angle = element.getFloat("angle", 0f);
        bone.scale.set(element.getFloat("scale_x", 1f), element.getFloat("scale_y", 1f));
    }
}
