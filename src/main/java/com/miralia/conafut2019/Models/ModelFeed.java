package com.miralia.conafut2019.Models;

/**
 * Feed post with no like or comment counts, unlike ModelPost.
 */
public class ModelFeed {
    public String name; // nome do autor da postagem
    public String photoUrl; // fotoUrl do autor da postagem
    public String comment; // texto da postagem
    public String datetime; // dataHora da postagem
}
