package lib.widget.render;

/**
 * How a video frame is rendered: GENERAL_VIDEO is a plain picture, without fisheye dewarping.
 */
public enum FrameType {
    GENERAL_VIDEO
}
