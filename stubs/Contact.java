public class Contact {}
