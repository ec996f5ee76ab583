// Stand-in for the Doodle library's cn.hzw.doodle.DoodlePen: the pens (only the brush is used).
package cn.hzw.doodle;

public enum DoodlePen {
    BRUSH
}
