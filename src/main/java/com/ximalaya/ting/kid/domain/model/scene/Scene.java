/*
 * Holds one scene: an id and name passed to the Name base, an unmodifiable list of sub-scenes, a
 * color and an anim string. The constructor is private, so instances come only from the nested
 * builder: obtainBuilder, then with* calls in any order, then build, which reads the builder's
 * current values. Scene identity checks compare ids alone.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scene extends Name implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * The one id for which isLongTimeScene returns false.
     */
    public static final long SCENE_SLEEPING = 2;
    public final List<SubScene> subScenes;
    public final int color;
    public final String anim;

    private Scene(SceneBuilder builder) {
        super(builder.id, builder.name);
        this.subScenes = builder.subScenes;
        this.color = builder.color;
        this.anim = builder.anim;
    }

    public static SceneBuilder obtainBuilder(){
        return new SceneBuilder();
    }

    /**
     * Null gives false; otherwise only the ids are compared, so names, colors and sub-scenes play
     * no part.
     */
    public boolean isSameScene(Scene scene) {
        if (scene == null) return false;
        return id == scene.id;
    }

    /**
     * For example, id 2 gives false and id 3 gives true.
     */
    public boolean isLongTimeScene() {
        return id != SCENE_SLEEPING;
    }

    public static final class SceneBuilder {
        private long id;
        private String name;
        private List<SubScene> subScenes;
        private int color;
        private String anim;

        private SceneBuilder(){

        }

        public SceneBuilder withSubScenes(List<SubScene> val) {
            // A null argument becomes an empty list, and the result is wrapped read-only; the
            // wrapper is a view, so later changes to the caller's own list still show through.
            subScenes = val == null ? new ArrayList<SubScene>() : val;
            subScenes = Collections.unmodifiableList(subScenes);
            return this;
        }

        public SceneBuilder withColor(int val) {
            color = val;
            return this;
        }

        public SceneBuilder withAnim(String val) {
            anim = val;
            return this;
        }

        public SceneBuilder withId(long val) {
            id = val;
            return this;
        }

        public SceneBuilder withName(String val) {
            name = val;
            return this;
        }

        public Scene build() {
            return new Scene(this);
        }

    }

    @Override
    public String toString() {
        return "Scene{" +
                "subScenes=" + subScenes +
                ", color=" + color +
                ", anim='" + anim + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
