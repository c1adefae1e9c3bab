public class AdLauncher { public AdLauncher(javax.microedition.midlet.MIDlet m, java.util.Hashtable cfg) {} }
