#!/bin/sh
set -e
cd target
for a in dependency/*.aar; do unzip -qo $a classes.jar -d x && unzip -qo x/classes.jar -d classes; done
aapt package -f -m -J . -M ../src/main/AndroidManifest.xml -S ../src/main/res -F resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk
javac -d classes com/ralreza/news/hushakz/R.java
