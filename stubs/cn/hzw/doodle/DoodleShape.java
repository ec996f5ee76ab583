// Stand-in for the Doodle library's cn.hzw.doodle.DoodleShape: the shapes a pen draws (only free hand is used).
package cn.hzw.doodle;

public enum DoodleShape {
    HAND_WRITE
}
