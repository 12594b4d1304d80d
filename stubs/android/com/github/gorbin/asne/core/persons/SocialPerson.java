// Stand-in for the ASNE social-network library (not served by Maven Central): a signed-in person.
package com.github.gorbin.asne.core.persons;

public class SocialPerson {
    public String id;
    public String name;
    public String avatarURL;
    public String email;
}
