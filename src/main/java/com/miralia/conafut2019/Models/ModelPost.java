package com.miralia.conafut2019.Models;

/**
 * The counts are primitive ints, so an unset count reads as 0, not null.
 */
public class ModelPost {
    public String name; // nome do autor da postagem
    public String photoUrl; // fotoUrl do autor da postagem
    public String comment; // texto da postagem
    public String datetime; // dataHora da postagem
    public int likeCount; // número de likes do post
    public String link; // link para a página web
    public int commentCount;  // número de comentários postados
}
