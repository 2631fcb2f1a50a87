// Stand-in for the vendor SDK's bean: the "OPFile" command that starts a file transfer to a device (fastjson writes the public fields by name).
package com.lib.bean;

public class OPFile {
    public int[] Channel;
    public String FileName;
    public int FilePurpose;
    public int FileType;
    public String Action;
    public int FileSize;
    public Parameter Parameter = new Parameter();

    public static class Parameter {
        public AudioFormat AudioFormat = new AudioFormat();
    }

    public static class AudioFormat {
        public int BitRate;
        public String EncodeType;
        public int SampleBit;
        public int SampleRate;
    }
}
