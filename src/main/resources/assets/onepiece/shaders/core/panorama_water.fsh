#version 150

// Sampler0 is the panorama face, Sampler1 its water mask (white where the face shows water).
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec4 ColorModulator;
uniform float WaterTime;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // Where the mask says water, the face is sampled a little off its place, the offset swaying
    // with time; elsewhere it is drawn as is.
    float water = texture(Sampler1, texCoord0).r;
    vec2 sway = vec2(sin(WaterTime * 1.3 + texCoord0.y * 90.0), cos(WaterTime * 1.1 + texCoord0.x * 70.0)) * 0.002;
    fragColor = texture(Sampler0, texCoord0 + sway * water) * vertexColor * ColorModulator;
}
